package ir.bratevan.frameroid.core.sound;

import android.media.SoundPool;

import java.util.Map;

/**
 * Marks a sound as loaded once the pool reports that its sample loaded without error.
 */
class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    final SoundManager manager;

    LoadCompleteListener(SoundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (status != 0) {
            return;
        }
        for (Map.Entry<Sound, Integer> entry : SoundManager.soundIds.entrySet()) {
            if (entry.getValue() == sampleId) {
                SoundManager.loadedSounds.put(entry.getKey(), true);
            }
        }
    }
}
