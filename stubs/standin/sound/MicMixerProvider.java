// Stand-in for the missing sound card's microphone: a Java Sound mixer whose capture line delivers the
// raw S16_LE mono 44.1 kHz file named by STANDIN_MIC_RAW (system property or environment) at the real rate.
package standin.sound;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class MicMixerProvider extends MixerProvider {

    static final AudioFormat FORMAT = new AudioFormat(44100, 16, 1, true, false);
    static final DataLine.Info LINE_INFO = new DataLine.Info(TargetDataLine.class, FORMAT);
    static final Mixer.Info INFO = new Mixer.Info("Stand-in microphone", "stubs", "raw file as microphone", "1") { };

    static String rawFile() {
        String path = System.getProperty("STANDIN_MIC_RAW", System.getenv("STANDIN_MIC_RAW"));
        return path == null || path.isEmpty() ? null : path;
    }

    public MicMixerProvider() {
        // when active it is the default capture device, ahead of any card the system lists
        if (rawFile() != null) {
            System.setProperty(TargetDataLine.class.getName(), MicMixerProvider.class.getName() + "#" + INFO.getName());
        }
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return rawFile() != null ? new Mixer.Info[] {INFO} : new Mixer.Info[0];
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO || rawFile() == null) {
            throw new IllegalArgumentException("Not supported: " + info);
        }
        return new MicMixer();
    }

    static class MicMixer implements Mixer {
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[] {LINE_INFO}; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info.matches(LINE_INFO); }
        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) throw new IllegalArgumentException("Not supported: " + info);
            return new MicLine();
        }
        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        /**
         * Opening and closing the mixer do nothing and isOpen always answers true, whereas a Java
         * Sound mixer reports open only between open and close.
         */
        public void open() { }
        public void close() { }
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }

    /**
     * Each line reads the file from its start. Frames become due at 44.1 kHz while the line runs;
     * read blocks until they are due. After the file's end the microphone is silent.
     */
    static class MicLine implements TargetDataLine {
        FileInputStream in;
        int bufferSize = 44100;
        volatile boolean running = false;
        long startNanos;
        long framesBeforeStart = 0;
        long bytesRead = 0;

        long framesDue() {
            if (!running) return framesBeforeStart;
            return framesBeforeStart + (System.nanoTime() - startNanos) * 44100L / 1_000_000_000L;
        }

        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            if (!format.matches(FORMAT)) throw new LineUnavailableException("Only " + FORMAT);
            try {
                in = new FileInputStream(rawFile());
            } catch (IOException ex) {
                throw new LineUnavailableException(ex.getMessage());
            }
            this.bufferSize = bufferSize;
        }
        public void open(AudioFormat format) throws LineUnavailableException { open(format, 44100); }
        public void open() throws LineUnavailableException { open(FORMAT); }

        public int read(byte[] b, int off, int len) {
            // An odd length is rounded down to whole frames here, where Java Sound's
            // TargetDataLine throws IllegalArgumentException for a length that is not a whole
            // number of frames.
            len -= len % 2;
            if (in == null) return 0;
            try {
                while (running && available() < len) {
                    Thread.sleep(1);
                }
                int n = Math.min(len, available());
                int got = in.readNBytes(b, off, n);
                Arrays.fill(b, off + got, off + n, (byte) 0);
                bytesRead += n;
                return n;
            } catch (IOException | InterruptedException ex) {
                return 0;
            }
        }

        /**
         * Nothing is ever discarded, so available keeps growing past the buffer size while nobody
         * reads, unlike a Java Sound line, whose available never exceeds its buffer size.
         */
        public int available() { return in == null ? 0 : (int) (framesDue() * 2 - bytesRead); }
        public void start() {
            if (!running) {
                startNanos = System.nanoTime();
                running = true;
            }
        }
        public void stop() {
            framesBeforeStart = framesDue();
            running = false;
        }
        public void close() {
            stop();
            try {
                if (in != null) in.close();
            } catch (IOException ex) {
            }
            in = null;
        }
        /**
         * Returns at once instead of waiting until the buffered data has been read.
         */
        public void drain() { }
        public void flush() {
            try {
                in.skip(available());
            } catch (IOException ex) {
            }
            bytesRead = framesDue() * 2;
        }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public boolean isOpen() { return in != null; }
        public AudioFormat getFormat() { return FORMAT; }
        public int getBufferSize() { return bufferSize; }
        public int getFramePosition() { return (int) framesDue(); }
        public long getLongFramePosition() { return framesDue(); }
        public long getMicrosecondPosition() { return framesDue() * 1_000_000L / 44100; }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return LINE_INFO; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
        /**
         * Listeners are ignored, so no OPEN, START, STOP or CLOSE events reach them, which a Java
         * Sound line does send.
         */
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }
}
