/*
 * Handles the "more" buttons and slider widget presses on showcase panels. A button press does
 * nothing unless the screen's status view reports the content as downloaded. It then looks at the
 * panel's source and requests a cartoon list for the user, a selection or an event, running
 * updateTimer as a loading indicator while the request is out. A non-empty result opens a
 * MoreCartoonScreen parented to the showcase, and an empty one shows a notice. Widget presses map
 * ShowcaseKey values to screens and analytics labels, and ADMIN_MORE reuses the button path.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.screens.create.StageScreen;
import ir.bratevan.android.kafshdoozak.screens.morecartoon.MoreCartoonScreen;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListRequest;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListType;
import ir.bratevan.android.kafshdoozak.util.network.CartoonService;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;

import java.util.List;

class ShowcaseEventListener implements ImageListener {

    final ShowCaseScreen screen;

    ShowcaseEventListener(ShowCaseScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onButtonPressed(ShowcaseButton button) {

        // Presses made before the showcase content is downloaded are ignored without any feedback.
        if (screen.statusView.getState() == DownloadState.DOWNLOADED) {

            // The panel source is captured as final so each callback can pass the same source to
            // MoreCartoonScreen and to analytics.
            final SnapShotSource source = button.getOwner().getPanel();

            switch (source.getSource()) {
                case USER:
                    screen.updateTimer.begin();
                    // Every source uses the same window: offset 0 and length 90.
                    new CartoonService().getUserCartoons(0L, 90L, new Callback<TaskResult>() {
                        @Override
                        public void accept(TaskResult r) {
                            // The indicator is finished before the status switch, so it stops on
                            // both success and failure.
                            screen.updateTimer.finish();

                            switch (r.getStatus()) {

                                case SUCCESS:

                                    ItemGroup grp = (ItemGroup) r.getUser();
                                    List<Cartoon> cars = (List<Cartoon>) grp.getItems();
                                    if (!cars.isEmpty()) {
                                        final BaseScreen newScreen = new MoreCartoonScreen(screen.context, cars, source);
                                        newScreen.setParent(screen);
                                        screen.context.context.setLifecycle(newScreen);
                                        screen.context.trackEvent(ScreenLabel.SHOWCASE, EventLabel.MORE, "TV User", 0L);
                                    } else {
                                        screen.showNotice(screen.context.context.getString(R.string.showcase_no_cartoon), 3000L);
                                    }
                                    break;

                                default:
                                    // On failure only a log line is written, and the user sees no
                                    // notice.
                                    Log.e(ShowCaseScreen.TAG, "error in getting user's cartoons");
                                    break;
                            }
                        }
                    });
                    break;

                case SELECTION:
                    // The popular-of-the-day selection skips the list request and opens the
                    // popular screen directly.
                    if (source.getSelection() == CartoonListType.POPULAR_DAY) {
                        screen.updateTimer.finish();
                        screen.openPopularScreen();
                    } else {
                        screen.updateTimer.begin();

                        // The request carries the selection type along with the same 0/90 window
                        // used by the other sources.
                        CartoonListRequest request = new CartoonListRequest();
                        request.setCartoonType(source.getSelection());
                        request.setOffset(0L);
                        request.setLength(90L);
                        new CartoonService().getSelectedCartoons(request, new Callback<TaskResult>() {
                            @Override
                            public void accept(TaskResult r) {

                                screen.updateTimer.finish();

                                switch (r.getStatus()) {

                                    case SUCCESS:

                                        ItemGroup grp = (ItemGroup) r.getUser();
                                        List<Cartoon> cars = (List<Cartoon>) grp.getItems();

                                        if (!cars.isEmpty()) {
                                            final BaseScreen newScreen = new MoreCartoonScreen(screen.context, cars, source);
                                            newScreen.setParent(screen);
                                            screen.context.context.setLifecycle(newScreen);
                                            // The label here is the selection's bare string form,
                                            // without the "TV " prefix that CartoonLoader adds.
                                            screen.context.trackEvent(ScreenLabel.SHOWCASE, EventLabel.MORE, source.getSelection().toString(), 0L);
                                        } else {
                                            screen.showNotice(screen.context.context.getString(R.string.showcase_no_cartoon), 3000L);
                                        }

                                        break;

                                    default:
                                        Log.e(ShowCaseScreen.TAG, "error in getting selection's cartoons");
                                        break;
                                }
                            }
                        });
                    }
                    break;

                case EVENT:
                    screen.updateTimer.begin();
                    // Event cartoons are requested by the event's id; the event's name is used
                    // only for tracking.
                    new CartoonService().getEventCartoons(source.getEvent().getId(), 0L, 90L, new Callback<TaskResult>() {
                        @Override
                        public void accept(TaskResult r) {

                            screen.updateTimer.finish();

                            switch (r.getStatus()) {

                                case SUCCESS:

                                    ItemGroup grp = (ItemGroup) r.getUser();
                                    List<Cartoon> cars = (List<Cartoon>) grp.getItems();
                                    if (!cars.isEmpty()) {
                                        final BaseScreen newScreen = new MoreCartoonScreen(screen.context, cars, source);
                                        newScreen.setParent(screen);
                                        screen.context.context.setLifecycle(newScreen);
                                    } else {
                                        screen.showNotice(screen.context.context.getString(R.string.showcase_no_cartoon), 3000L);
                                    }

                                    // Here tracking happens even when the list is empty, unlike
                                    // the user and selection branches. Non-public events are never
                                    // tracked.
                                    if (source.getEvent().isPublic())
                                        screen.context.trackEvent(ScreenLabel.SHOWCASE, EventLabel.MORE, source.getEvent().getName(), 0L);

                                    break;

                                default:
                                    Log.e(ShowCaseScreen.TAG, "error in getting event's cartoons");
                                    break;
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onItemPressed(ShowcaseButton button, Keyed key) {

        // The cast assumes every key reaching this method is a ShowcaseKey. Any other Keyed
        // implementation throws a ClassCastException.
        ShowcaseKey k = (ShowcaseKey) key;

        // Only five keys have actions here. All other values reach the default branch and are
        // ignored.
        switch (k) {
            case SEND_CARTOON:
                screen.openEventScreen();
                screen.context.trackEvent(ScreenLabel.SHOWCASE, EventLabel.SLIDER_EXTRA_WIDGET, "TV Send First Cartoon", 0L);
                break;
            case ADMIN_MORE:
                // ADMIN_MORE behaves exactly like the panel's "more" button, including the
                // downloaded-state check.
                onButtonPressed(button);
                break;
            case EVENT:
                screen.openEventScreen();
                screen.context.trackEvent(ScreenLabel.SHOWCASE, EventLabel.SLIDER_EXTRA_WIDGET, "TV Festival #1", 0L);
                break;
            case STAGE:
                // The event is tracked before the lifecycle switches, and no parent is set on the
                // new StageScreen.
                screen.context.trackEvent(ScreenLabel.SHOWCASE, EventLabel.SLIDER_EXTRA_WIDGET, "TV Create Cartoon #1", 0L);
                screen.context.context.setLifecycle(new StageScreen(screen.context));
                break;
            case POPULAR:
                screen.context.trackEvent(ScreenLabel.SHOWCASE, EventLabel.SLIDER_EXTRA_WIDGET, "TV Popular Cartoons", 0L);
                screen.openPopularScreen();
                break;
            default:
                break;
        }
    }
}
