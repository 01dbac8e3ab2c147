/*
 * Runs when the resources for a gallery cartoon have been fetched. It always stops the update
 * timer. On failure it shows a download notice for 4000 ms and stays in the gallery, and on
 * success it builds, registers and switches to a PlayerScreen for that cartoon and player.
 */
package ir.bratevan.android.kafshdoozak.screens.gallery;

import ir.bratevan.android.kafshdoozak.screens.edit.PlayerScreen;
import ir.bratevan.android.kafshdoozak.util.animation3.NavAnimationPlayer;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItem;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;

class PlayerPrefetchCallback implements Callback<TaskResult>
{
    final GalleryScreen screen;
    final NavAnimationPlayer player;
    final AnimationItem cartoon;

    PlayerPrefetchCallback(GalleryScreen gallerActivity, NavAnimationPlayer player, AnimationItem cartoon)
    {
        this.screen = gallerActivity;
        this.player = player;
        this.cartoon = cartoon;
    }

    @Override
    public void accept(TaskResult taskResult)
    {
        screen.updateTimer.finish();

        // The early return keeps a failed fetch from opening the player.
        if(taskResult.getStatus() != ResultCode.SUCCESS) {
            screen.showNotice(screen.context2.context.getString(R.string.download_cartoon_resources), 4000L);
            return;
        }

        // The gallery screen itself is passed to the player screen along with the player and
        // cartoon.
        PlayerScreen playerScreen = new PlayerScreen(this.screen.context2, this.player, this.cartoon, this.screen);
        screen.context2.registerScreen(playerScreen);
        screen.context2.context.setLifecycle(playerScreen);
    }
}
