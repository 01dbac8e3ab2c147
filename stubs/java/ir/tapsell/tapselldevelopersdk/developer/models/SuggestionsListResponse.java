// Stand-in for the Tapsell developer SDK's offer and product list.
package ir.tapsell.tapselldevelopersdk.developer.models;

import java.util.List;

public class SuggestionsListResponse {

    private final List<SuggestedCallToActionsItem> suggestions;
    private final List<AvailableProductItem> availableProductItems;

    public SuggestionsListResponse(List<SuggestedCallToActionsItem> suggestions,
                                   List<AvailableProductItem> availableProductItems) {
        this.suggestions = suggestions;
        this.availableProductItems = availableProductItems;
    }

    public List<SuggestedCallToActionsItem> getSuggestions() {
        return suggestions;
    }

    public List<AvailableProductItem> getAvailableProductItems() {
        return availableProductItems;
    }

    public boolean getCtaDisabled() {
        return false;
    }

    public String getCtaDisabledMessage() {
        return "";
    }
}
