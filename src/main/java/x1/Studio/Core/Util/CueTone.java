/*
 * Loads fourteen prompt sounds into one SoundPool on the ring stream, and plays or stops them by
 * the constants below. Each constant serves both as the SoundPool sound ID and as the index where
 * the stream ID of its last play is kept, so playKeySound must run before stopKeySound for the
 * stop to reach a real stream.
 */
package x1.Studio.Core.Util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import x.jswrobot.cam.R;

/**
 * 声音播放类
 */
public class CueTone {
    public static final int SOUND_HELP_SETP1 = 1;
    /**
     * Plain prompts are numbered 1 to 7 and the _EN variants 8 to 14, matching the two groups of
     * load calls.
     */
    public static final int SOUND_HELP_SETP1_EN = 8;
    public static final int SOUND_HELP_SETP2 = 2;
    public static final int SOUND_HELP_SETP2_EN = 9;
    public static final int SOUND_HELP_SETP3 = 3;
    public static final int SOUND_HELP_SETP3_EN = 10;
    public static final int SOUND_HELP_SETP4 = 4;
    public static final int SOUND_HELP_SETP4_EN = 11;
    public static final int SOUND_HELP_SETP5 = 5;
    public static final int SOUND_HELP_SETP5_EN = 12;
    public static final int SCAN = 6;
    public static final int SCAN_EN = 13;
    public static final int ADD_DEVICE = 7;
    public static final int ADD_DEVICE_EN = 14;


    private Context context;
    private SoundPool soundPool;
    /**
     * Its length is 15, so IDs 1 to 14 index it directly and index 0 stays unused.
     */
    private int[] streamIDs = new int[ADD_DEVICE_EN + 1];


    public CueTone(Context app) {
        context = app;
        soundPool = new SoundPool(10, AudioManager.STREAM_RING, 5);

        // 加载顺序决定声音ID，与上面的常量一一对应
        soundPool.load(context, R.raw.sound_help_setp1, 1);
        soundPool.load(context, R.raw.sound_help_setp2, 1);
        soundPool.load(context, R.raw.sound_help_setp3, 1);
        soundPool.load(context, R.raw.sound_help_setp4, 1);
        soundPool.load(context, R.raw.sound_help_setp5, 1);
        soundPool.load(context, R.raw.scan, 1);
        soundPool.load(context, R.raw.add_device, 1);

        soundPool.load(context, R.raw.sound_help_setp1_en, 1);
        soundPool.load(context, R.raw.sound_help_setp2_en, 1);
        soundPool.load(context, R.raw.sound_help_setp3_en, 1);
        soundPool.load(context, R.raw.sound_help_setp4_en, 1);
        soundPool.load(context, R.raw.sound_help_setp5_en, 1);
        soundPool.load(context, R.raw.scan_en, 1);
        soundPool.load(context, R.raw.add_device_en, 1);
    }

    /**
     * Plays once at full volume on both channels, with priority 0 and normal rate. The returned
     * stream ID is kept, so that stopKeySound stops this play.
     */
    public void playKeySound(int toneID) {
        // Loading is asynchronous, so a play that starts before its sound has loaded returns 0 and
        // is silent.
        streamIDs[toneID] = soundPool.play(toneID, 1, 1, 0, 0, 1);
    }

    public void stopKeySound(int toneID) {
        soundPool.stop(streamIDs[toneID]);
    }
}
