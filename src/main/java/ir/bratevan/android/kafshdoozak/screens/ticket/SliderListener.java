/*
 * Handles taps on event cards in the EventScreen slider. The card reports which of its regions was
 * hit, and that region decides the action. The send region opens cartoon selection, the pack
 * region opens the linked pack's screen, and the link region opens the event link in an external
 * viewer. The listener reads the screen's package-visible fields directly, such as crossButton,
 * startTime, timeOffset and ticketScreen.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

import android.content.Intent;
import android.net.Uri;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.screens.cartoonevent.CartoonSelectScreen;
import ir.bratevan.android.kafshdoozak.screens.packages.PackageScreen;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.input.ClickCallback;

class SliderListener implements ClickCallback<TicketItem> {
    final EventScreen screen;

    SliderListener(EventScreen screen) {
        this.screen = screen;
    }
    @Override
    public void onPress(TicketItem ticket, float x, float y, int o) {

    }

    @Override
    public void onTap(TicketItem ticket, boolean p, float x, float y) {
        Intent intent;
        switch(ticket.getShareTargetAt(x, y)) {
            case SEND :
                // Sending needs at least one saved animation and an unexpired countdown; each
                // missing condition shows its own three-second notice.
                if (screen.hasSavedCartoons()) {
                    if (!screen.crossButton.isExpired()) {
                        // The time handed on is timeOffset plus the time spent on the event
                        // screen. For example, an offset of 5000 ms and a tap 2000 ms after setup
                        // gives 7000.
                        long currentTime = System.currentTimeMillis() - screen.startTime;
                        currentTime = screen.timeOffset + currentTime;
                        CartoonSelectScreen cartoonSelectScreen = new CartoonSelectScreen(screen.context, currentTime, ticket.getTicket());
                        // The selection screen is stored in the registry under
                        // EVENT_SELECT_CARTOON and then becomes the active lifecycle.
                        screen.context.registry.put(Screen.EVENT_SELECT_CARTOON, cartoonSelectScreen);
                        screen.context.context.setLifecycle(cartoonSelectScreen);
                        screen.context.trackEvent(ScreenLabel.EVENT, EventLabel.SELECT_CARTOON, ticket.getTicket().getName(), 0);
                    } else {
                        // tell him to comeback later
                        screen.showSecondaryNotice(screen.context.context.getString(R.string.waiting_ticket), 3000L);
                        // Switches to the purchase sub-screen so that a ticket can be bought.
                        screen.screenManager.setScreen(screen.ticketScreen);

                    }
                } else {
                    screen.showSecondaryNotice(screen.context.context.getString(R.string.event_no_animation_is_made), 3000L);
                }
                break;
            case DIRECT_PACK:
                // Same guard that loadEventImages uses before it adds a pack button. Without a
                // description or with an empty pack name, the tap does nothing.
                if (ticket.getTicket().getDescriptionData() != null && ticket.getTicket().getDescriptionData().getPack() != null && !ticket.getTicket().getDescriptionData().getPack().isEmpty()) {
                    BaseScreen baseScreen = new PackageScreen(screen.context, screen.context.bridge.findPack(ticket.getTicket().getDescriptionData().getPack()));
                    // With this screen set as its parent, the package screen has a screen to come
                    // back to.
                    baseScreen.setParent(screen);
                    screen.context.context.setLifecycle(baseScreen);
                    screen.context.trackEvent(ScreenLabel.EVENT, EventLabel.DIRECTOR_PACK, ticket.getTicket().getName(), 0);
                }
                break;
            case DIRECT_LINK:
                // The tap is tracked before the link is opened, so it is counted even if starting
                // the activity fails.
                screen.context.trackEvent(ScreenLabel.EVENT, EventLabel.DIRECTOR_LINK, ticket.getTicket().getName(), 0);
                String link = ticket.getTicket().getDescriptionData().getLink();
                // ACTION_VIEW hands the parsed link to whichever installed app handles it.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                screen.context.context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
