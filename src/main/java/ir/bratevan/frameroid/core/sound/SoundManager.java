/*
 * Loads every Sound asset into one SoundPool and plays them by enum value. The pool, the id and
 * loaded-flag maps and the ready flag are all static, so the singleton from getInstance is only a
 * handle on shared state. init must run before play has any effect. release frees the pool and
 * clears ready, after which init can build it again.
 */
package ir.bratevan.frameroid.core.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    private static SoundPool soundPool;
    static final String TAG = SoundManager.class.getName();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SoundManager instance = null;

    static Map<Sound, Integer> soundIds = new HashMap<>();
    static Map<Sound, Boolean> loadedSounds = new HashMap<>();

    private static boolean ready = false;

    private SoundManager() {
    }

    public static SoundManager getInstance() {

        // double-checked locking
        if (instance == null) {

            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager();
                }
            }
        }

        return instance;
    }

    public static void setReady(boolean ready) {
        SoundManager.ready = ready;
    }

    public void init(AssetManager manager) throws IOException {


        // API 21 and later use the builder with game audio attributes. Older versions fall back to
        // the plain constructor, which allows up to 10 streams.
        if (android.os.Build.VERSION.SDK_INT >= 21) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();

        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new LoadCompleteListener(this));
        for (Sound sound : Sound.values()) {
            // Each sound starts as not loaded, so play ignores it until its loadedSounds entry
            // becomes true.
            loadedSounds.put(sound, false);
            AssetFileDescriptor afd = manager.openFd(sound.getPath());
            // The descriptor is closed even if load throws. An openFd failure ends init early and
            // leaves ready unchanged.
            try {
                soundIds.put(sound, soundPool.load(afd, 1));
            } finally {
                afd.close();
            }
        }
        ready = true;


    }

    public void play(Sound sound) {
        try {
            // ready is checked first, so the map lookups are skipped before init. Any failure
            // during playback is logged instead of thrown.
            if (ready && loadedSounds.get(sound))
                soundPool.play(soundIds.get(sound), 1f, 1f, 1, 0, 1f);
        } catch (Exception e) {
            Log.e(TAG, "error when play sound", e);
        }

    }

    public void release() {
        // The null check makes a second call to release do nothing.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            ready = false;
        }
    }
}
