/*
 * Runs when the sticker image task finishes. It builds and loads a sprite from the pack, positions
 * it relative to the scroll border, stores how much room is left below it in maxStickerY, and
 * shows the download button. The TaskResult itself is not read. If any step throws, the screen
 * goes back and shows a server error notice for 3000 ms. stickerLoadFailed is set to false on both
 * paths, after the try.
 */
package ir.bratevan.android.kafshdoozak.screens.packages;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.CachedPackUtil;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.sprite.BitmapSprite;

class BitmapCallback implements Callback<TaskResult>
{
    final PackageScreen screen;
    final CachedPackUtil pack;

    BitmapCallback(PackageScreen screen, CachedPackUtil pack)
    {
        this.screen = screen;
        this.pack = pack;
    }

    @Override
    public void accept(TaskResult taskResult)
    {
        try
        {
            screen.stickerSprite = new BitmapSprite(pack);
            // Loaded with the screen's renderer before getHeight is read below.
            screen.stickerSprite.load(screen.renderer);

            screen.stickerSprite.setPosition(PackageScreen.stickerX, PackageScreen.stickerY);
            // Offset by the scroll border's y so the image moves with the scroll.
            screen.stickerSprite.setY(PackageScreen.stickerY + screen.dashedBorder.getY());
            // Space left below the image. Example: display 1080, stickerY plus image height 700,
            // margin 50 gives 330.
            screen.maxStickerY = screen.renderer.getGeometry().getHeight() - (PackageScreen.stickerY + screen.stickerSprite.getHeight()) - ScaleHelper.toPixels(50);
            // Revealed only once the sprite is fully placed, so the button never appears over a
            // missing sticker.
            screen.downloadButton.setVisible(true);
        } catch (Exception e)
        {
            Log.e(PackageScreen.TAG, "error in create bitmap", e);

            screen.onBackPressed();
            screen.showNotice(screen.appSession.context.getString(R.string.error_server), (long) 3000);
        }
        screen.stickerLoadFailed = false;
    }
}
