/*
 * Stand-in for the audio output device under Robolectric (registered in robolectric.properties):
 * an AudioTrack that takes short[] and byte[] PCM, plays it at its sample rate in real time
 * (a write waits while more than its buffer is ahead; when it has run dry, playback stops and
 * goes on in real time once data comes again), advances the playback head and fires the
 * periodic position notification on the main looper once per period played.
 */
package stubs;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicLong;

@Implements(AudioTrack.class)
public class AudioDevice extends ShadowAudioTrack {
    /** Frames written to every AudioTrack, for runs to see that sound reached the device. */
    public static final AtomicLong framesPlayed = new AtomicLong();
    static final int BUFFER_MS = 200;

    private volatile AudioTrack.OnPlaybackPositionUpdateListener listener;
    private int period;
    private int rate;
    private long frames;
    private long startNanos;

    @RealObject
    private AudioTrack realTrack;

    private AudioTrack track() {
        return realTrack;
    }

    @Implementation
    protected int native_set_pos_update_period(int updatePeriod) {
        period = updatePeriod;
        return 0;
    }

    @Implementation
    protected int native_set_playback_rate(int sampleRateInHz) {
        rate = sampleRateInHz;
        return 0;
    }

    /**
     * The handler is ignored: notifications always go to the main looper, where AudioTrack would
     * use the handler's looper.
     */
    @Implementation
    protected void setPlaybackPositionUpdateListener(AudioTrack.OnPlaybackPositionUpdateListener listener, Handler handler) {
        this.listener = listener;
    }

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        played(sizeInShorts / track().getChannelCount());
        return sizeInShorts;
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
        played(sizeInBytes / 2 / track().getChannelCount());
        return sizeInBytes;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        return (int) frames;
    }

    private void played(int count) {
        int sampleRate = rate > 0 ? rate : track().getSampleRate();
        long now = System.nanoTime();
        // Run dry (nothing written while the clock ran on past what was written): playback had
        // stopped there, and goes on in real time from the frames written so far.
        if (startNanos == 0 || (now - startNanos) / 1000 * sampleRate / 1000000 > frames)
            startNanos = now - frames * 1000000000L / sampleRate;
        long before = frames;
        frames += count;
        framesPlayed.addAndGet(count);
        long aheadMs = frames * 1000 / sampleRate - (now - startNanos) / 1000000;
        if (aheadMs > BUFFER_MS) {
            try {
                Thread.sleep(aheadMs - BUFFER_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (period <= 0)
            return;
        for (long n = before / period + 1; n <= frames / period; n++) {
            new Handler(Looper.getMainLooper()).post(() -> {
                AudioTrack.OnPlaybackPositionUpdateListener current = listener;
                if (current != null)
                    current.onPeriodicNotification(track());
            });
        }
    }
}
