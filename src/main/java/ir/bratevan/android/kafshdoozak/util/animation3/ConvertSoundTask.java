/*
 * Renames every .amr file in the animations folder on external storage to the .amrr extension on a
 * background thread, then records the outcome under SOUND_FILE_CONVERT. The flag is set true when
 * all renames succeed or when the folder cannot be listed, and false when anything is thrown; if a
 * single rename fails the flag is left as it was.
 */
package ir.bratevan.android.kafshdoozak.util.animation3;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;

import java.io.File;

public class ConvertSoundTask extends AsyncTask<Void,Void,Void> {
    private final static String TAG = ConvertSoundTask.class.getName();
    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            String root = Environment.getExternalStorageDirectory().toString();
            String packagePath = root + "/acmestudio/kafshdoozak2//animations/";

            File dir = new File(packagePath);
            // listFiles returns null when the path is missing or is not a directory, which takes
            // the no-file branch below.
            File[] dirs = dir.listFiles();

            if (dirs !=null)
            {
                boolean success = true;
                int counter = 0;
                Log.i(TAG,"Starting to Convert .amr files");
                for (File file : dirs)
                {
                    if (file.getName().endsWith(".amr"))
                    {
                        String oldfile = file.getName();
                        // Example: clip.amr gives pos 4, so the new name is clip.amrr.
                        int pos = oldfile.lastIndexOf(".amr");
                        String newfile = oldfile.substring(0, pos) + ".amrr";

                        File audio = new File(dir, oldfile);

                        // A failed rename clears success but the loop goes on with the other
                        // files, so counter counts only the files renamed.
                        if (!audio.renameTo(new File(dir, newfile))) {
                            success = false;
                        }else counter++;
                    }
                }
                // When any rename failed nothing is written, so the previous setting stays in
                // place.
                if(success) {
                    Log.i(TAG, "Successful rename. " + counter + " files converted");
                    AppSession.getInstance().getSettings().putBoolean(PrefKey.SOUND_FILE_CONVERT,true);
                }
            }else {
                Log.i(TAG,"no File to convert");
                AppSession.getInstance().getSettings().putBoolean(PrefKey.SOUND_FILE_CONVERT,true);
            }
        }
        catch (Throwable e)
        {
            // Catching Throwable means errors as well as exceptions mark the conversion as not
            // done.
            Log.i(TAG, e.getMessage()+ "error in converting sound files");
            AppSession.getInstance().getSettings().putBoolean(PrefKey.SOUND_FILE_CONVERT,false);
        }
        return null;
    }
}
