/*
 * Rewards a user for sharing the app. share opens a share chooser and records when it did.
 * claimReward, called afterwards, grants a pack through a server purchase request once more than
 * ten seconds have passed. The shared flag links the two, so each share allows exactly one claim
 * attempt whatever its outcome. On success the local pack is unlocked, screen data is resynced and
 * a preference records the reward, which isRewarded reads back.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.network.PackBuyer;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.BuyPackRequest;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.sprite.LoadingScreen;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;

import java.util.Date;
import java.util.UUID;

public class RecommendationShare {

    static final String TAG = RecommendationShare.class.getName();
    /**
     * Wall-clock milliseconds of the latest share, compared in claimReward.
     */
    private long shareStartTime;
    /**
     * Set by share and cleared by the first claimReward call that follows it.
     */
    private boolean shared;

    public void share() {
	shared = true;
	shareStartTime = System.currentTimeMillis();
	String subject = AppSession.getInstance().context.getString(R.string.recommendation_share_subject);
	String text = AppSession.getInstance().context.getString(R.string.recommendation_share_desc);
	String title = AppSession.getInstance().context.getString(R.string.recommendation_chooser_message);
	IntentHelper.shareText(subject, text + "\nhttp://link.example/app", title);

    }

    public void claimReward(final LoadingScreen loadingScreen, final BaseScreen screen, final Callback<TaskResult> onResult, final Callback<TaskResult> onSyncSuccess, final Callback<TaskResult> onSyncDone) {
	// Without a preceding share nothing happens; the flag is cleared before the time check, so an
	// early claim also uses up the share.
	if (!shared)
	    return;
	shared = false;

	// Strictly more than 10000 ms: a claim 12000 ms after sharing proceeds, one at exactly 10000
	// ms gets the notice.
	if (System.currentTimeMillis() - shareStartTime > 10 * 1000) {
	    loadingScreen.begin();
	    final BuyPackRequest request = new BuyPackRequest();
	    request.setPackName("special_effects");
	    request.setEmail(AppSession.getInstance().getUserInfo().getEmail());
	    request.setOrderId(UUID.randomUUID().toString());
	    // Order id and purchase token are the same random UUID, not values from a store purchase.
	    request.setPurchaseToken(request.getOrderId());
	    request.setPurchaseTime(new Date());
	    request.setDecreaseCoin(false);
	    request.setDeveloperPayload(UUID.randomUUID().toString());
	    new PackBuyer().
		    buyPack(AppSession.getInstance().getUserInfo(), request, new Callback<TaskResult>() {
			public void accept(TaskResult taskResult) {
			    switch (taskResult.getStatus()) {
				case SUCCESS:
				    // The locally cached pack with the same name is marked accessible before the
				    // sync starts.
				    Pack packFromDb = AppSession.getInstance().bridge.findPack(request.getPackName());
				    packFromDb.setAccessible(true);
				    onResult.accept(taskResult);
				    // The loading screen stays up until this sync's second callback runs and
				    // finishes it.
				    screen.requestData(true, new Callback<TaskResult>() {

					public void accept(TaskResult user) {
					    if (onSyncSuccess != null)
						onSyncSuccess.accept(user);
					}
				    }, new Callback<TaskResult>() {

					public void accept(TaskResult user) {
					    if (onSyncDone != null)
						onSyncDone.accept(user);
					    loadingScreen.finish();
					}
				    });

				    Log.i(TAG, "recommendation gift was recorded in user account successfully");
				    // Stored right after the sync is requested, without waiting for it to finish.
				    AppSession.getInstance().getSettings().putBoolean(PrefKey.KAFSHDOOZAK_RECOMMENDATION, true);
				    break;

				// Each failure status closes the loading screen, shows a notice and passes the
				// result to onResult.
				case NOT_FOUND:
				    loadingScreen.finish();
				    /// buy was unvalid
				    screen.showNotice(AppSession.getInstance().context.getApplicationContext().getString(R.string.error_purchase),
					    1000L);
				    onResult.accept(taskResult);
				    break;
				case NETWORK_ERROR:
				    loadingScreen.finish();
				    screen.showNotice(AppSession.getInstance().context.getApplicationContext().getString(R.string.error_server),
					    1000L);
				    onResult.accept(taskResult);
				    break;
				case ERROR:
				    loadingScreen.finish();
				    screen.showNotice(AppSession.getInstance().context.getApplicationContext().getString(R.string.error_server),
					    1000L);
				    onResult.accept(taskResult);
				    break;
				case UNAUTHORIZED:
				    loadingScreen.finish();
				    screen.showNotice(AppSession.getInstance().context
						    .getApplicationContext().getString(R.string.login_expired),
					    1000L);
				    onResult.accept(taskResult);
				    // The user is cleared after onResult runs, so that callback still sees the
				    // current session.
				    AppSession.getInstance().clearUser();
				    break;
			    }
			}
		    });
	} else {
	    // Too early: the share was already consumed, so another share is needed before the next
	    // claim.
	    screen.showNotice(AppSession.getInstance().context.getApplicationContext().getString(R.string.recommendation_share_time), 1000L);
	    Log.e(TAG, "not enough time to share");
	}

    }

    /*
   * Returns true if the user has already received the recommendation reward
   * */
    public boolean isRewarded() {
	// Defaults to false until the success branch of claimReward stores true.
	return AppSession.getInstance().getSettings().getBoolean(PrefKey.KAFSHDOOZAK_RECOMMENDATION, false);
    }

}
