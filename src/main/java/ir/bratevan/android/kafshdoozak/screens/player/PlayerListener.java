/*
 * Turns taps on the showcase player's widgets into actions, matching the tapped widget by
 * reference against the screen's fields. Presses are ignored. A tap released inside its widget is
 * dispatched to playback control, toggling the controls, verification, liking, cartoon navigation,
 * user cartoons, export, or one of two network requests. Each network request starts
 * screen.updateTimer before it is sent and finishes the timer at the start of its callback. The
 * knob check at the end runs whether or not the release was inside.
 */
package ir.bratevan.android.kafshdoozak.screens.player;

import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.animation3.PlayState;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CandidateState;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonEventRequest;
import ir.bratevan.android.kafshdoozak.util.network.CartoonEventRequester;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.sprite.Widget;

class PlayerListener implements ClickCallback<Widget> {
    final ShowcasePlayerScreen screen;

    PlayerListener(ShowcasePlayerScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPress(Widget button, float x, float y, int pointer) {

    }

    @Override
    public void onTap(Widget button, boolean inside, final float x, final float y) {
        if (inside) {
            // Reference comparisons, with the first match winning; a widget that matches none of
            // these fields is ignored.
            if (button == screen.canceler) {
                // Showing or hiding the controls is ignored once playback has finished.
                if (screen.player.getState() != PlayState.FINISHED) {
                    // Disabling hides every registered control, and enabling shows them again and
                    // restarts the 4000 ms auto-hide window.
                    screen.stateRecorder.setEnabled(!screen.stateRecorder.isEnabled());
                }
            } else if (button == screen.back) {
                screen.onBackPressed();
            } else if (button == screen.play) {
                // A finished playback is started again with play(); otherwise resume() continues
                // from the current position. Either way the controls are shown.
                if (screen.player.getState() != PlayState.FINISHED) {
                    screen.player.resume();
                } else {
                    screen.player.play();
                }
                screen.stateRecorder.setEnabled(true);
            } else if (button == screen.pause) {
                // setEnabled(true) here also restarts the auto-hide window, so the controls stay
                // visible for a while after pausing.
                screen.player.pause();
                screen.stateRecorder.setEnabled(true);
            } else if (button == screen.export) {
                screen.requestExport();
            } else if (button == screen.verify) {
                // The three toggles below work the same way: when a toggle is already on, tapping
                // it sends the neutral or opposite state (NOT_VIEWED or UN_SELECTED_CANDIDATE),
                // otherwise it sends the state the button stands for.
                if (screen.verify.isOn()) {
                    screen.submitVerification(CandidateState.NOT_VIEWED, ControlKey.VERIFY);
                } else {
                    screen.submitVerification(CandidateState.VERIFIED, ControlKey.VERIFY);
                }
            } else if (button == screen.unverify) {
                if (screen.unverify.isOn()) {
                    screen.submitVerification(CandidateState.NOT_VIEWED, ControlKey.UNVERIFY);
                } else {
                    screen.submitVerification(CandidateState.UNVERIFIED, ControlKey.UNVERIFY);
                }
            } else if (button == screen.selection) {
                if (screen.selection.isOn()) {
                    screen.submitVerification(CandidateState.UN_SELECTED_CANDIDATE, ControlKey.SELECTION);
                } else {
                    screen.submitVerification(CandidateState.SELECTED_CANDIDATE, ControlKey.SELECTION);
                }
            } else if (button == screen.likeButton) {
                screen.toggleLike();
            } else if (button == screen.nextCartoon) {
                screen.navigateCartoon(true);
            } else if (button == screen.previousCartoon) {
                screen.navigateCartoon(false);
            } else if (button == screen.changeEvent) {
                // Final because the callback captures it; if the toggle is on, the cartoon goes
                // back to the playlist's event, otherwise it is given id 1L.
                final long eventId;
                if (screen.changeEvent.isOn()) {
                    eventId = screen.playlist.getEvent().getId();
                } else {
                    eventId = 1L;
                }
                CartoonEventRequest eventRequest = new CartoonEventRequest(screen.cartoon.getId(), eventId);

                // begin comes before the request, and finish is the first step of the callback for
                // every status, so a failure also ends the timer.
                screen.updateTimer.begin();
                new CartoonEventRequester().changeEvent(eventRequest, new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult taskResult) {
                        screen.updateTimer.finish();

                        switch (taskResult.getStatus()) {
                            case SUCCESS:
                                // Only a successful result flips the toggle and stores the new
                                // event id on the cartoon; any other status leaves both unchanged
                                // and shows a connection error notice.
                                screen.changeEvent.setOn(!screen.changeEvent.isOn());
                                screen.cartoon.setEventId(eventId);
                                break;
                            default:
                                screen.showNotice(screen.context.context.getString(R.string.error_connection_server), 3000L);
                                break;
                        }
                    }
                });
            } else if (button == screen.shareLink) {
                screen.updateTimer.begin();
                // On success this records a SHOWCASE_SHARE analytics event labelled with the item
                // owner's user id and value 0L; any other status shows a secondary connection
                // error message.
                screen.playerHelper.submit(new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult taskResult) {
                        screen.updateTimer.finish();

                        switch (taskResult.getStatus()) {
                            case SUCCESS:
                                screen.context.trackEvent(
                                        ScreenLabel.SHOWCASE,
                                        EventLabel.SHOWCASE_SHARE,
                                        String.valueOf(screen.item.getData().getInfo().getUserId()),
                                        0L
                                );
                                break;
                            default:
                                screen.showSecondaryMessage(R.string.error_connection_server);
                                break;
                        }
                    }
                });
            } else if (button == screen.userCartoons) {
                screen.requestUserCartoons();
            }
        }

        // Checked whether or not the release was inside. It only fires when the previous state was
        // IDLE, then pauses and shows the controls.
        if (button == screen.knob && screen.player.getPreviousState() == PlayState.IDLE) {
            screen.stateRecorder.setEnabled(true);
            screen.player.pause();
        }
    }
}
