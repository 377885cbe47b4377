package com.quavara.ghost;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.InputMethodImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs a MIDlet in MicroEmulator 2.0.4 inside the test JVM, headless, loaded by the system class
 * loader so the test sees the game's classes and statics. MicroEmulator keeps its state in statics:
 * one start per JVM (surefire reuseForks=false).
 */
public final class MidletHarness {

    private final Object lock = new Object();
    private BufferedImage frame;
    private long frames;

    /** Starts the MIDlet class at width x height; RMS in memory unless extraArgs say "--rms", "file". */
    public static MidletHarness start(String midlet, int width, int height, String... extraArgs) throws Exception {
        System.setProperty("java.awt.headless", "true");
        final MidletHarness h = new MidletHarness();
        String[] args = {"--resizableDevice", "" + width, "" + height, "--appclassloader", "system",
                "--logCallLocation", "false"};
        String[] all = new String[args.length + extraArgs.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extraArgs, 0, all, args.length, extraArgs.length);
        all[all.length - 1] = midlet;
        Headless.main(all); // builds the device, runs the constructor and startApp() in this thread
        DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(img -> h.onFrame(
                ((J2SEMutableImage) img).getImage(), img.getWidth(), img.getHeight()));
        if (h.display() == null) {
            throw new IllegalStateException("MIDlet did not start: " + midlet);
        }
        h.settle();
        return h;
    }

    private void onFrame(java.awt.Image img, int w, int ht) {
        BufferedImage copy = new BufferedImage(w, ht, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        synchronized (lock) {
            frame = copy;
            frames++;
            lock.notifyAll();
        }
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The current Displayable (the game's canvas). */
    public Displayable current() {
        return display().getCurrent();
    }

    /** A key press the game's loop sees: it polls the last key once a frame (40 ms), so hold 120 ms. */
    public void pressKey(int keyCode) throws InterruptedException {
        holdKey(keyCode, 120);
    }

    public void holdKey(int keyCode, long ms) throws InterruptedException {
        display().keyPressed(keyCode);
        settle();
        Thread.sleep(ms);
        display().keyReleased(keyCode);
        settle();
    }

    /** Pointer press and release at canvas coordinates. */
    public void tap(int x, int y) throws InterruptedException {
        InputMethodImpl im = (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
        im.pointerPressed(x, y);
        settle();
        im.pointerReleased(x, y);
        settle();
    }

    /** Waits until MicroEmulator's event thread has run what is queued (twice: repaints land behind). */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            display().getDisplay().callSerially(latch::countDown);
            if (!latch.await(5, TimeUnit.SECONDS)) {
                throw new IllegalStateException("MIDlet event thread is stuck");
            }
        }
    }

    /** The next frame painted from now on. */
    public BufferedImage awaitFrame(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            long seen = frames;
            while (frames == seen) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IllegalStateException("no frame within " + timeoutMs + " ms");
                }
                lock.wait(left);
            }
            return frame;
        }
    }

    /** The last frame painted, or null. */
    public BufferedImage screenshot() {
        synchronized (lock) {
            return frame;
        }
    }
}
