/*
 * Shares a cartoon by zipping its script file and frames under a random id in the external cache.
 * The zip is uploaded with CartoonUploader to a convert URL from ConvertServers. On success it
 * opens a share chooser whose text is a message plus the result's user field. The caller's
 * callback always gets one TaskResult: ERROR when zipping fails, otherwise the upload's own
 * result. The setters may swap animation and cartoon between calls. Whether cartoon is null
 * decides what getCartoonInfo describes.
 */
package ir.bratevan.android.kafshdoozak.util.share;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.ConvertServers;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationData;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.network.upload.CartoonInfo;
import ir.bratevan.android.kafshdoozak.util.network.upload.CartoonUploader;
import ir.bratevan.android.kafshdoozak.util.screen.IntentHelper;
import ir.bratevan.android.kafshdoozak.util.zip.ZipUtil;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.storage.FileStorage;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Shares a link to a cartoon: the cartoon's script and sound frames are zipped and sent to a
 * convert mirror for its web player, and the link the mirror answers with is offered to other apps.
 * A cartoon already on the server (setCartoon) is sent with its id and owner.
 */
public class ShareSender {
    private static final String TAG = ShareSender.class.getName();

    private AnimationData animation;
    /**
     * Null for a cartoon that is not on the server; getCartoonInfo then falls back to the
     * animation's name and the user's name.
     */
    private Cartoon cartoon;

    public ShareSender(AnimationData animation) {
        this.animation = animation;
    }

    public ShareSender(AnimationData animation, Cartoon cartoon) {
        this.animation = animation;
        this.cartoon = cartoon;
    }

    public void setAnimation(AnimationData animation) {
        this.animation = animation;
    }

    public void setCartoon(Cartoon cartoon) {
        this.cartoon = cartoon;
    }

    public void submit(Callback<TaskResult> callback) {
        share(callback);
    }

    /**
     * The callback gets the upload's result after the share chooser opened on success.
     */
    public void share(final Callback<TaskResult> callback) {
        final AppSession session = AppSession.getInstance();
        final FileStorage storage = session.context.getStorage();
        // The same random id names the zip file and is passed to the uploader, so separate shares
        // write separate zip files.
        String id = UUID.randomUUID().toString();
        final ImageRequest zipFile = new ImageRequest("cache/cartoonsZip/" + id + ".zip", StorageLocation.EXT_FILE, true);
        try {
            List<String> paths = new ArrayList<>();
            paths.add(storage.getFileName(animation.getKafFile()));
            // Frames are gathered from index 0 upward and stop at the first missing file. With
            // frames 0, 1 and 3 on disk, only 0 and 1 are zipped.
            for (int i = 0; new File(storage.getFileName(animation.getFrame(i))).exists(); i++) {
                paths.add(storage.getFileName(animation.getFrame(i)));
            }
            ZipUtil.zip(paths, storage.getFileName(zipFile));
        } catch (Exception e) {
            Log.e(TAG, "could not zip cartoon for sharing", e);
            storage.delete(zipFile);
            TaskResult failed = new TaskResult();
            failed.setStatus(ResultCode.ERROR);
            callback.accept(failed);
            return;
        }

        new CartoonUploader().upload(true, storage.getFileName(zipFile), ConvertServers.pickConvertUrl(), id,
                animation.getVersion(), null, getCartoonInfo(session), new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult result) {
                        // Deleted before the status is checked, so the zip is removed whether the
                        // upload succeeded or failed.
                        storage.delete(zipFile);
                        if (result.getStatus() == ResultCode.SUCCESS) {
                            // The link comes back in getUser() and is placed on its own line after
                            // the localized message.
                            String text = session.context.getString(R.string.export_share_video_message) + "\n" + result.getUser();
                            IntentHelper.shareText(animation.getName(), text, session.context.getString(R.string.export_share_video));
                        }
                        // Runs on failure too, and after the chooser was asked to open on success.
                        callback.accept(result);
                    }
                });
    }

    private CartoonInfo getCartoonInfo(AppSession session) {
        CartoonInfo info = new CartoonInfo();
        if (cartoon != null) {
            info.setId(cartoon.getId());
            info.setName(cartoon.getName());
            info.setUserName(cartoon.getUserName());
            // A null verified flag counts as not verified.
            info.setVerified(cartoon.getVerified() != null && cartoon.getVerified());
            return info;
        }
        // An own cartoon goes with the user's name, as an export does.
        String userName = session.getUserInfo().getName();
        // Null, empty, or 40-plus-character names are replaced by the empty-name string. A
        // 45-character name is sent as that default.
        if (userName == null || userName.length() >= 40 || userName.length() <= 0)
            userName = session.context.getString(R.string.user_export_empty_name);
        info.setName(animation.getName());
        info.setUserName(userName);
        info.setVerified(false);
        return info;
    }
}
