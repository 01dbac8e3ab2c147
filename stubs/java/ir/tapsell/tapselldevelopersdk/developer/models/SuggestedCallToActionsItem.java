// Stand-in for the Tapsell developer SDK's offer: a web page offer (actionOnClick "WebView:::url") or one with a description.
package ir.tapsell.tapselldevelopersdk.developer.models;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import ir.tapsell.tapselldevelopersdk.WebViewActivity;

public class SuggestedCallToActionsItem implements Serializable {

    private final String title;
    private final String todoCommand;
    private final int awardCoin;
    private final String actionOnClick;
    private final String htmlDescription;

    public SuggestedCallToActionsItem(String title, String todoCommand, int awardCoin, String actionOnClick,
                                      String htmlDescription) {
        this.title = title;
        this.todoCommand = todoCommand;
        this.awardCoin = awardCoin;
        this.actionOnClick = actionOnClick;
        this.htmlDescription = htmlDescription;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return "";
    }

    public int getAwardCoin() {
        return awardCoin;
    }

    public String getTodoCommand(Context context) {
        return todoCommand;
    }

    public String getHtmlDescription() {
        return htmlDescription;
    }

    public String getActionOnClickType() {
        return actionOnClick.startsWith("WebView:::") ? "WebView" : "Intent";
    }

    public String getActionOnClick() {
        return actionOnClick;
    }

    /** Runs the offer: a web offer opens in WebViewActivity. */
    public void selectItem(Context context, ProgressDialog loading) {
        loading.dismiss();
        if (actionOnClick.startsWith("WebView:::")) {
            context.startActivity(new Intent(context, WebViewActivity.class).putExtra("suggestion", this));
        }
    }
}
