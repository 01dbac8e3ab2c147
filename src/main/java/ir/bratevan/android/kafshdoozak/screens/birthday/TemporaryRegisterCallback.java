/*
 * Handles the server's reply to a temporary registration started from the birthday screen. On
 * success it shows a confirmation notice and marks the screen's user data as basically registered.
 * It copies the birthday, name and male flag into the session user, then reloads and saves it.
 * Finally it stops the update timer, switches to the cartoon-selection event screen and reports
 * the age. On any other status it stops the timer and shows a connection error for 3000 ms.
 */
package ir.bratevan.android.kafshdoozak.screens.birthday;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.BaseScreen;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;

class TemporaryRegisterCallback implements Callback<TaskResult> {
    final BirthdayScreen screen;

    TemporaryRegisterCallback(BirthdayScreen screen) {
        this.screen = screen;
    }

    @Override
    public void accept(TaskResult result) {
        switch (result.getStatus()) {
            case SUCCESS:
                screen.showNotice(screen.context.context.getString(R.string.event_temporary_registration_successful), 3000L);
                screen.userData.setBasicRegistered(true);
                AppSession.getInstance().getUserInfo().setBirthday(screen.userData.getBirthday());
                AppSession.getInstance().getUserInfo().setName(screen.userData.getName());
                AppSession.getInstance().getUserInfo().setMale(screen.userData.isMale());
                AppSession.getInstance().reloadUserInfo();
                AppSession.getInstance().saveUserToFile();
                // The timer is stopped in both branches; here it happens only after the session
                // user has been saved.
                screen.updateTimer.finish();
                BaseScreen scrn = screen.context.registry.get(Screen.EVENT_SELECT_CARTOON);
                screen.context.context.setLifecycle(scrn);
                screen.reportAge();
                break;
            default:
                screen.updateTimer.finish();
                screen.showNotice(screen.context.context.getString(R.string.error_connection_server), 3000L);
                break;
        }
    }
}
