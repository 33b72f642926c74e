package com.oblalio.sdk;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric's MediaRecorder with a microphone in front of it. The recording is an AMR file that
 * grows by 100 ms of frames each time the recorder's level is read, which the recorder dialog does
 * once every 100 ms; a read waits until the test lets the player speak that long. (Robolectric's
 * SystemClock.sleep returns at once, so the dialog's clock runs only as fast as these reads.)
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    /** One AMR 12.2 kbit/s frame (20 ms): its header byte and 31 bytes of sound. */
    private static final byte[] FRAME = new byte[32];
    private static final Object lock = new Object();
    /** Tenths of a second said and not heard yet. */
    private static int said;
    private static final Set<Microphone> listening = new HashSet<>();
    private boolean stopped;

    static {
        FRAME[0] = 0x3C;
    }

    /**
     * The player says nothing yet. A stopped recorder's read that still waits ends now, before a
     * new recording starts.
     */
    static void quiet() {
        synchronized (lock) {
            said = 0;
            lock.notifyAll();
        }
    }

    /** The player speaks for this many tenths of a second. */
    static void speak(int tenths) {
        synchronized (lock) {
            said += tenths;
            lock.notifyAll();
        }
    }

    /** True once a recording has taken all that the player said and waits for more. */
    static boolean heardAll() {
        synchronized (lock) {
            for (Microphone m : listening)
                if (!m.stopped)
                    return said == 0;
            return false;
        }
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        append("#!AMR\n".getBytes(), 1);
    }

    @Override
    @Implementation
    protected void stop() {
        // a read that waits is not woken: it ends at its next look, when the dialog has left its
        // recording state, as 100 ms later on a phone
        synchronized (lock) {
            stopped = true;
        }
        super.stop();
    }

    @Implementation
    protected int getMaxAmplitude() {
        synchronized (lock) {
            listening.add(this);
            long end = System.currentTimeMillis() + 20000;
            while (said == 0 && !stopped && System.currentTimeMillis() < end) {
                try {
                    lock.wait(100);
                } catch (InterruptedException e) {
                    // the dialog interrupts its loop before it stops the recorder
                }
            }
            listening.remove(this);
            if (stopped || said == 0)
                return 0;
            said--;
        }
        append(FRAME, 5);
        return 16384;
    }

    private void append(byte[] bytes, int times) {
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), true)) {
            for (int i = 0; i < times; i++)
                out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
