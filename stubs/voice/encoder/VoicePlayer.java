/*
 * Stand-in for the sound-wave modem's player, which can't be had: a small working replacement,
 * not the vendor's code. Each symbol of DataEncoder's output becomes a sine tone at
 * freqs[symbol]; the 16-bit PCM goes to an AudioTrack on the music stream, on its own thread.
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class VoicePlayer {
    private static final String TAG = "VoicePlayer";
    static final int SAMPLE_RATE = 44100;
    /** Samples of one symbol's tone: 50 ms. */
    static final int SYMBOL_SAMPLES = SAMPLE_RATE / 20;

    private int[] freqs;
    private volatile Thread playThread;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    /** Plays data playCount times with muteInterval ms of silence after each pass. */
    public void play(final String data, final int playCount, final int muteInterval) {
        final byte[] pcm = toPcm(data, freqs);
        playThread = new Thread("VoicePlayer") {
            @Override
            public void run() {
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, pcm.length,
                        AudioTrack.MODE_STREAM);
                try {
                    track.play();
                    for (int i = 0; i < playCount && playThread == this; i++) {
                        track.write(pcm, 0, pcm.length);
                        Thread.sleep(muteInterval);
                    }
                    track.stop();
                } catch (InterruptedException e) {
                    Log.i(TAG, "stopped");
                } finally {
                    track.release();
                }
            }
        };
        playThread.start();
    }

    public void stop() {
        Thread thread = playThread;
        playThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private static byte[] toPcm(String data, int[] freqs) {
        byte[] pcm = new byte[data.length() * SYMBOL_SAMPLES * 2];
        int p = 0;
        for (int s = 0; s < data.length(); s++) {
            double step = 2 * Math.PI * freqs[Character.digit(data.charAt(s), 19)] / SAMPLE_RATE;
            for (int i = 0; i < SYMBOL_SAMPLES; i++) {
                short sample = (short) (Math.sin(step * i) * Short.MAX_VALUE * 0.8);
                pcm[p++] = (byte) sample;
                pcm[p++] = (byte) (sample >> 8);
            }
        }
        return pcm;
    }
}
