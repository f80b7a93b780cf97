package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.Sample;

/**
 * Holds the scratch sample's three sounds in a SoundPool and plays them in turn, so quick repeated
 * scratches do not all sound the same.
 */
public class ScratchSoundPool {
    private final SoundPool soundPool;
    private int[] soundIds = new int[0];
    private int next = 0;

    public ScratchSoundPool() {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .build();
    }

    /**
     * Replaces the loaded sounds with the sample's three raw resources.
     */
    public void loadSample(Context context, Sample sample) {
        for (int id : soundIds) soundPool.unload(id);
        soundIds = new int[]{
                soundPool.load(context, sample.getSoundId1(), 1),
                soundPool.load(context, sample.getSoundId2(), 1),
                soundPool.load(context, sample.getSoundId3(), 1)};
        next = 0;
    }

    /**
     * Plays the next of the sample's sounds at the given speed (0.5 to 2, 1 is normal). Does
     * nothing before a sample is loaded.
     */
    public void play(float rate) {
        if (soundIds.length == 0) return;
        soundPool.play(soundIds[next], 1f, 1f, 1, 0, Math.max(0.5f, Math.min(rate, 2f)));
        next = (next + 1) % soundIds.length;
    }
}
