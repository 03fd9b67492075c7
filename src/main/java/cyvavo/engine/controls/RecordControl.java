/*
 * A recording runs in a fixed order: setRecordEval names the file, start opens the microphone and
 * starts a daemon thread that copies it into an in-memory buffer while the recording flag is set,
 * and cleanup stops it and writes the file. cleanup returns at once if start was never called, and
 * a second start during a recording does nothing.
 */
package cyvavo.engine.controls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

/**
 * Records the microphone (44.1 kHz, mono, 16 bit) from start() until the page's cleanup and
 * writes it as a WAV file under "results/", named by the evaluated value.
 */
public class RecordControl extends BaseControl {
    String recordOrig;
    String record;

    /**
     * Signed, little-endian samples, so one frame is 2 bytes; VUControl opens its line with this
     * format too.
     */
    static final AudioFormat FORMAT = new AudioFormat(44100, 16, 1, true, false);

    TargetDataLine line;
    Thread reader;
    ByteArrayOutputStream data;
    /**
     * Written by the page's thread and read by the reader thread, hence volatile.
     */
    volatile boolean recording = false;

    public RecordControl(String name) {
        super(ControlType.RECORD, name);
    }

    public String getOrigRecord() {
        return recordOrig;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String path) {
        this.recordOrig = path;
    }

    public void setRecordEval(String value) {
        record = value;
    }

    public void start() throws Exception {
        if (recording) {
            return;
        }
        try {
            line = AudioSystem.getTargetDataLine(FORMAT);
            line.open(FORMAT);
        } catch (Exception ex) {
            throw new Exception("Record: " + getName() + "\nCan`t open the microphone\n" + ex.getMessage());
        }
        data = new ByteArrayOutputStream();
        recording = true;
        line.start();
        // about 50 ms per read; a stopped line returns what it has
        reader = new Thread(() -> {
            // 4410 bytes are 2205 two-byte frames, which is 50 ms at 44100 frames per second.
            byte[] buf = new byte[4410];
            while (recording) {
                int n = line.read(buf, 0, buf.length);
                data.write(buf, 0, n);
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void cleanup() throws Exception {
        if (!recording) {
            return;
        }
        // The flag is cleared before the line stops, so the read that stop ends is the loop's
        // last; the join keeps the two threads from writing to data at once.
        recording = false;
        line.stop();
        reader.join();
        // what the stopped line still holds
        byte[] rest = new byte[line.available()];
        data.write(rest, 0, line.read(rest, 0, rest.length));
        line.close();
        byte[] bytes = data.toByteArray();
        new File("results").mkdirs();
        // The length is given in frames; for example, 88200 bytes are 44100 frames, one second.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), FORMAT, bytes.length / FORMAT.getFrameSize()),
                AudioFileFormat.Type.WAVE, new File("results/" + record));
    }
}
