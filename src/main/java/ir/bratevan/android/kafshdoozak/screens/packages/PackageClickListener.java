/*
 * Routes taps on the pack details screen to the owning PackageScreen: back, the coin counter, the
 * retrieve button and the download button, which builds a purchase request and sends it through
 * PackBuyer. Each tapped item is compared by identity with the sprites the screen created, so the
 * listener only does something while attached to that screen's item container. Every purchase path
 * starts the screen's update timer first and relies on PackageScreen.handlePurchaseResult, or on
 * an explicit finish call, to stop it. Prize packs are checked by TYPE tag, name and stored
 * settings before any request goes out.
 */
package ir.bratevan.android.kafshdoozak.screens.packages;

import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.model.data.User;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.BuyPackRequest;
import ir.bratevan.android.kafshdoozak.util.network.PackBuyer;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.network.UserInfoLoader;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;

import java.util.Date;
import java.util.UUID;

class PackageClickListener implements ClickCallback<ItemContainer> {
    /**
     * The owning screen; its buttons, pack, session and timer are read on every tap, and init
     * registers this listener only after those buttons exist.
     */
    final PackageScreen screen;

    PackageClickListener(PackageScreen screen) {
        this.screen = screen;
    }

    /**
     * Presses are ignored; all work happens on tap.
     */
    @Override
    public void onPress(ItemContainer item, float x, float y, int pointer) {}

    @Override
    public void onTap(ItemContainer item, boolean clicked, float x, float y) {
        // Only taps reported as completed clicks act; any other tap notification returns with no
        // effect.
        if (!clicked)
            return;

        // Identity comparison against the sprites from PackageScreen.init; a tap on any other
        // item, such as the chest card, matches no branch and does nothing.
        if (item == this.screen.backButton)
            screen.onBackPressed();
        else if (item == screen.getCoinContainer()) {
            // The coin screen entry is logged with the pack details label as its action, recording
            // where the coin screen was reached from.
            screen.openCoinScreen();
            /**send analytics**/
            screen.appSession.trackEvent(ScreenLabel.ENTER_COIN,
                    EventLabel.CLICK,
                    ActionLabel.PACK_DETAILS.getLabel(),
                    0L);
        } else if (item == screen.retrieveButton)
            screen.updatePack();
        else if (item == screen.downloadButton) {
            // Cartoon prize: only a pack tagged CARTOON_PRIZE and named agha_jalal takes this
            // path; the tag is null-checked first so packs without a TYPE tag fall through instead
            // of throwing.
            if(screen.pack.getTagMap().get("TYPE") != null && screen.pack.getTagMap().get("TYPE").equals("CARTOON_PRIZE") && screen.pack.getName().equals("agha_jalal")) {
                // FIRST_CARTOON defaults to false, so until it is stored as true the user only
                // gets the cartoon_first notice and no request is sent.
                if(screen.appSession.getSettings().getBoolean(PrefKey.FIRST_CARTOON, false)) {
                    screen.updateTimer.begin();
                    BuyPackRequest request = new BuyPackRequest();
                    request.setPackName(screen.pack.getName());
                    request.setEmail(screen.appSession.getUserInfo().getEmail());
                    // One fresh random UUID serves as both order id and purchase token and a
                    // second one as developer payload, so every tap sends new identifiers.
                    request.setOrderId(UUID.randomUUID().toString());
                    request.setPurchaseToken(request.getOrderId());
                    request.setPurchaseTime(new Date());
                    request.setDeveloperPayload(UUID.randomUUID().toString());
                    // Every result goes to the screen, which stops the timer on failure or starts
                    // a data reload on success.
                    new PackBuyer().buyPack(screen.appSession.getUserInfo(), request, (TaskResult purchaseResult) -> screen.handlePurchaseResult(purchaseResult));
                }
                else {
                    // The timer was not started on this path, so there is nothing to finish.
                    screen.showNotice(screen.appSession.context.getApplicationContext().getString(R.string.cartoon_first), 1000L);
                }
            }
            else if(screen.pack.getTagMap().get("TYPE") != null && screen.pack.getTagMap().get("TYPE").equals("REGISTER_PRIZE") && screen.pack.getName().equals("hamshagerdi")) {
                // Register prize: a user already marked verified buys at once; otherwise, if
                // IS_REGISTERED is stored, the verified flag is first refreshed from the server.
                if(screen.appSession.getUserInfo().isVerified()) {
                    screen.updateTimer.begin();
                    BuyPackRequest request = new BuyPackRequest();
                    request.setPackName(screen.pack.getName());
                    request.setEmail(screen.appSession.getUserInfo().getEmail());
                    request.setOrderId(UUID.randomUUID().toString());
                    request.setPurchaseToken(request.getOrderId());
                    request.setPurchaseTime(new Date());
                    request.setDeveloperPayload(UUID.randomUUID().toString());
                    new PackBuyer().buyPack(screen.appSession.getUserInfo(), request, (TaskResult purchaseResult) -> screen.handlePurchaseResult(purchaseResult));
                }
                else if(screen.appSession.getSettings().getBoolean(PrefKey.IS_REGISTERED, false)) {
                    // In this condition, check user status. if the user status is deactive show deactive notice. otherwise buy pack.
                    screen.updateTimer.begin();
                    // The timer keeps running during this lookup; each callback branch either
                    // moves on to a purchase, whose result handler takes over the timer, or calls
                    // finish itself.
                    UserInfoLoader userInfoLoader = new UserInfoLoader();
                    userInfoLoader.loadUserInfo(screen.appSession.getUserInfo(), (TaskResult result) -> {
                        if(result.getStatus() == ResultCode.SUCCESS) {
                            User user = (User) result.getUser();
                            // Only the verified flag is copied into the session user, which is
                            // then reloaded and saved, so a later tap by a now verified user takes
                            // the first branch without a lookup.
                            screen.appSession.getUserInfo().setVerified(user.isVerified());
                            screen.appSession.reloadUserInfo();
                            screen.appSession.saveUserToFile();

                            if(screen.appSession.getUserInfo().isVerified()) {
                                BuyPackRequest request = new BuyPackRequest();
                                request.setPackName(screen.pack.getName());
                                request.setEmail(screen.appSession.getUserInfo().getEmail());
                                request.setOrderId(UUID.randomUUID().toString());
                                request.setPurchaseToken(request.getOrderId());
                                request.setPurchaseTime(new Date());
                                request.setDeveloperPayload(UUID.randomUUID().toString());
                                new PackBuyer().buyPack(screen.appSession.getUserInfo(), request, (TaskResult purchaseResult) -> screen.handlePurchaseResult(purchaseResult));
                            }
                            else {
                                screen.showNotice(screen.appSession.context.getApplicationContext().getString(R.string.user_is_not_active), 1000L);
                                screen.updateTimer.finish();
                            }
                        }
                        else {
                            screen.showNotice(screen.appSession.context.getApplicationContext().getString(R.string.error_server), 1000L);
                            screen.updateTimer.finish();
                        }
                    });
                }
                else {
                    // Neither verified nor registered: only a notice, no timer and no request.
                    screen.showNotice(screen.appSession.context.getApplicationContext().getString(R.string.register_first), 1000L);
                }
            }
            else if(screen.pack.getName().equals("special_effects")) {
                // if user join to kafshdoozak with recommendation, buy pack. otherwise show error msg.
                if(screen.appSession.getSettings().getBoolean(PrefKey.KAFSHDOOZAK_RECOMMENDATION, false)) {
                    // The recommendation prize is matched by name alone, with no TYPE tag check,
                    // and is sent only when KAFSHDOOZAK_RECOMMENDATION is stored as true.
                    screen.updateTimer.begin();
                    BuyPackRequest request = new BuyPackRequest();
                    request.setPackName(screen.pack.getName());
                    request.setEmail(screen.appSession.getUserInfo().getEmail());
                    request.setOrderId(UUID.randomUUID().toString());
                    request.setPurchaseToken(request.getOrderId());
                    request.setPurchaseTime(new Date());
                    request.setDeveloperPayload(UUID.randomUUID().toString());
                    new PackBuyer().buyPack(screen.appSession.getUserInfo(), request, (TaskResult purchaseResult) -> screen.handlePurchaseResult(purchaseResult));
                }
                else {
                    screen.showNotice(screen.appSession.context.getApplicationContext().getString(R.string.error_recommend_prize), 1000L);
                }
            }
            else {
                // Any pack not matched above is a regular purchase.
                screen.updateTimer.begin();
                BuyPackRequest request = new BuyPackRequest();
                request.setPackName(screen.pack.getName());
                request.setEmail(screen.appSession.getUserInfo().getEmail());
                request.setOrderId(UUID.randomUUID().toString());
                request.setPurchaseToken(request.getOrderId());
                request.setPurchaseTime(new Date());
                request.setDeveloperPayload(UUID.randomUUID().toString());
                // Only this regular path sets the decreaseCoin flag; the prize requests above
                // leave it unset.
                request.setDecreaseCoin(true);
                new PackBuyer().buyPack(screen.appSession.getUserInfo(), request, (TaskResult purchaseResult) -> screen.handlePurchaseResult(purchaseResult));
            }
        }
    }
}
