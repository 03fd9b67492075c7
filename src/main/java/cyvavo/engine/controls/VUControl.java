/*
 * The meter's state passes between two threads. start opens the microphone in RecordControl's
 * format and starts a reader thread that runs while the status is RUNNING. Each read sets level
 * and adds to the running totals, the draw turns level into the bar, and cleanup sets STOPPED,
 * waits for the thread, closes the line and ends continuous rendering.
 */
package cyvavo.engine.controls;

import java.awt.Color;
import java.util.Locale;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

/**
 * A microphone level meter. The level is the RMS of the samples as a fraction of full scale (a
 * full-scale sine gives about 0.707): the bar shows the last 50 ms, getOverallResult() the whole
 * time from start() to the page's cleanup.
 */
public class VUControl extends BaseControl {

    public enum Status {
        IDLE, RUNNING, STOPPED, ERROR
    }

    /**
     * Also the reader loop's flag, so it is volatile.
     */
    volatile Status status = Status.IDLE;

    Color backColor = Color.LIGHT_GRAY;
    Color foreColor = Color.GREEN;

    TargetDataLine line;
    Thread reader;
    volatile double level = 0;
    /**
     * The totals over all reads, used with count for the overall result; both are updated under
     * this object's lock.
     */
    double sumSquares = 0;
    long count = 0;

    public VUControl(String name) {
        super(ControlType.VU_METER, name);
    }

    public Status getStatus() {
        return status;
    }

    public void setBackColor(Color value) { backColor = value; }
    public void setForeColor(Color value) { foreColor = value; }

    @Override
    public void init(boolean reInit) {
        x = cX(xOrig);
        y = cY(yOrig);
        w = cX(wOrig);
        h = cY(hOrig);
    }

    public void start() throws Exception {
        try {
            line = AudioSystem.getTargetDataLine(RecordControl.FORMAT);
            line.open(RecordControl.FORMAT);
        } catch (Exception ex) {
            // With ERROR, cleanup leaves the meter alone because it only acts on RUNNING.
            status = Status.ERROR;
            throw new Exception("VU meter: " + getName() + "\nCan`t open the microphone\n" + ex.getMessage());
        }
        status = Status.RUNNING;
        line.start();
        reader = new Thread(() -> {
            byte[] buf = new byte[4410];
            while (status == Status.RUNNING) {
                int n = line.read(buf, 0, buf.length);
                double sum = 0;
                // The i + 1 < n test skips a trailing odd byte.
                for (int i = 0; i + 1 < n; i += 2) {
                    // The high byte comes second and keeps its sign through the short cast, while
                    // the low byte is masked; for example, 0x00 then 0x40 gives 16384, so 0.5.
                    double s = (short) ((buf[i + 1] << 8) | (buf[i] & 0xff)) / 32768.0;
                    sum += s * s;
                }
                // A read of under two bytes leaves level and the totals as they were, which avoids
                // dividing by zero.
                if (n >= 2) {
                    synchronized (this) {
                        sumSquares += sum;
                        count += n / 2;
                    }
                    level = Math.sqrt(sum / (n / 2));
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        // the bar changes all the time, so the page is drawn every frame
        graphics.setContinuousRenderingBusy(true);
    }

    @Override
    public void getGraphicUpdatedControl() {
        double left = getAlignedX(false);
        double top = getAlignedY(false);
        graphics.drawRectangle(left, top, w, h, backColor, 0, null);
        // The bar is capped at the full width; level 0.5 on a 200-pixel meter fills 100 pixels.
        graphics.drawRectangle(left, top, w * Math.min(level, 1), h, foreColor, 0, null);
    }

    public synchronized String getOverallResult() {
        // Locale.ROOT always uses "." as the decimal separator; for example, sumSquares 50 over
        // count 200 gives "0.5000".
        return count == 0 ? "" : String.format(Locale.ROOT, "%.4f", Math.sqrt(sumSquares / count));
    }

    @Override
    public void cleanup() throws Exception {
        // IDLE, STOPPED and ERROR all return here, so a second cleanup does nothing.
        if (status != Status.RUNNING) {
            return;
        }
        status = Status.STOPPED;
        line.stop();
        reader.join();
        line.close();
        graphics.setContinuousRenderingBusy(false);
    }
}
