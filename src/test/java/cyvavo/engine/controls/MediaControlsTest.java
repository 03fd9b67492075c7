/*
 * Checks the picture, sound, recording and level-meter controls by running one-page experiments,
 * then reading back the results file, a screenshot and audio files. prepare writes five seconds of
 * a 300 Hz tone to a raw file and points the STANDIN_MIC_RAW system property at it, so the
 * recording and meter tests have a known input level. sine builds 16-bit little-endian test
 * signals, samples turns a WAV file back into sample values, and rms measures their level. The
 * tests compare that level with the 0.354 of a half-scale sine.
 */
package cyvavo.engine.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class MediaControlsTest {

    /**
     * Signed 16-bit mono at 44.1 kHz with bigEndian false, the same byte layout sine writes, so
     * its arrays can be wrapped as an audio stream as they are.
     */
    public static final AudioFormat FORMAT = new AudioFormat(44100, 16, 1, true, false);

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
        // the microphone stand-in reads 5 s of a 300 Hz sine at half scale (RMS 0.354)
        File mic = new File("standin-mic.raw");
        // Five seconds of input outlasts both the 1 s recording page and the 0.5 s meter page.
        Files.write(mic.toPath(), sine(5, 300));
        System.setProperty("STANDIN_MIC_RAW", mic.getAbsolutePath());
    }

    // S16_LE mono 44.1 kHz samples of a sine at amplitude 0.5
    public static byte[] sine(double seconds, double hz) {
        // The length in bytes is frames times two: 0.5 s gives 22050 frames and 44100 bytes. The
        // cast drops any fractional frame.
        byte[] b = new byte[(int) (seconds * 44100) * 2];
        for (int i = 0; i < b.length / 2; i++) {
            // 16384 is half of the 32768 full scale, so peaks sit at 0.5 and the RMS is 0.5 / √2 ≈
            // 0.354.
            short s = (short) Math.round(16384 * Math.sin(2 * Math.PI * hz * i / 44100));
            // The low byte goes first and the high byte comes from the shift, matching the
            // little-endian FORMAT.
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    public static short[] samples(File wav) throws Exception {
        // Reads the audio data after the WAV header. The loop treats every two bytes as one
        // sample, low byte first, and the integer division drops an odd trailing byte.
        byte[] b = AudioSystem.getAudioInputStream(wav).readAllBytes();
        short[] s = new short[b.length / 2];
        for (int i = 0; i < s.length; i++) {
            // Masking the low byte keeps its sign bit from spreading into the upper bits, while
            // the shifted high byte carries the sample's sign.
            s[i] = (short) ((b[2 * i + 1] << 8) | (b[2 * i] & 0xff));
        }
        return s;
    }

    /**
     * Root mean square over from (inclusive) to to (exclusive), with each sample scaled into -1 to
     * 1. An empty range divides zero by zero and gives NaN.
     */
    static double rms(short[] s, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += (s[i] / 32768.0) * (s[i] / 32768.0);
        }
        return Math.sqrt(sum / (to - from));
    }

    @Test
    void pictureIsDrawn() throws Exception {
        BufferedImage red = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 40, 40);
        ImageIO.write(red, "png", new File("stimuli/red.png"));
        ExperimentBuild exp = new ExperimentBuild("PicturePage") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    PictureControl pic = new PictureControl("pic");
                    pic.setPicture("red.png");
                    addControl(pic);
                    setDuration(300);
                    getGraphics().setScreenShot();
                }
            });
        }};
        exp.run();
        // The results row records the picture's file name under the page and control names.
        assertEquals("red.png", TestRun.rows(exp.getResultFile()).get(0).get("p1.pic.picture"));
        BufferedImage shot = ImageIO.read(new File("stimuli/screenShot.png"));
        // Alpha is masked off. The window's centre must be pure red and a pixel near its corner
        // must not be, so the 40×40 picture sits in the middle without covering the corner.
        assertEquals(0xff0000, shot.getRGB(shot.getWidth() / 2, shot.getHeight() / 2) & 0xffffff);
        assertTrue((shot.getRGB(2, 2) & 0xffffff) != 0xff0000);
    }

    @Test
    void soundEndsPageWhenPlayedOut() throws Exception {
        byte[] tone = sine(0.5, 440);
        // The frame count is the byte length over two, one 16-bit sample per mono frame.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), FORMAT, tone.length / 2),
                AudioFileFormat.Type.WAVE, new File("stimuli/tone.wav"));
        ExperimentBuild exp = new ExperimentBuild("SoundPage") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    SoundControl sound = new SoundControl("tone");
                    sound.setSound("tone.wav");
                    sound.setEndPageOnFinish(true);
                    addControl(sound);
                    setDuration(5000);
                }
            });
        }};
        exp.run();
        Map<String, String> row = TestRun.rows(exp.getResultFile()).get(0);
        // The page would otherwise last 5000 ms; this end type shows that the half-second sound
        // ended it first.
        assertEquals("SOUNDFINISHED", row.get("p1.endType"));
        long played = Long.parseLong(row.get("p1.tone.offset")) - Long.parseLong(row.get("p1.tone.onset"));
        // The time from onset to offset must fall between 450 and 900 ms for the 500 ms tone.
        assertTrue(played >= 450 && played < 900, "played " + played + " ms");
        // the loud stretch of the device's output: its length, level and zero crossings
        short[] out = samples(new File(System.getenv("STANDIN_PLAY_WAV")));
        // first and last move inward past samples under 8000, about half the 16384 peak, leaving
        // the stretch from the first loud sample to the last.
        int first = 0, last = out.length - 1, crossings = 0;
        while (first < last && Math.abs(out[first]) < 8000) first++;
        while (last > first && Math.abs(out[last]) < 8000) last--;
        for (int i = first + 1; i <= last; i++) {
            // A sign change between neighbours counts as one crossing. A sine crosses zero twice
            // per cycle, so 0.5 s of 440 Hz gives about 440 crossings, and crossings / 2 / seconds
            // gives back 440.
            if ((out[i - 1] < 0) != (out[i] < 0)) crossings++;
        }
        double seconds = (last - first) / 44100.0;
        assertEquals(0.5, seconds, 0.01);
        assertEquals(0.354, rms(out, first, last), 0.01);
        assertEquals(440, crossings / 2 / seconds, 5);
    }

    @Test
    void recordingHasPageLengthAndInputLevel() throws Exception {
        ExperimentBuild exp = new ExperimentBuild("RecordPage") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    RecordControl rec = new RecordControl("rec");
                    rec.setRecord("rec.wav");
                    addControl(rec);
                    setDuration(1000);
                }
            });
        }};
        exp.run();
        assertEquals("rec.wav", TestRun.rows(exp.getResultFile()).get(0).get("p1.rec.record"));
        short[] rec = samples(new File("results/rec.wav"));
        // A 1000 ms page at 44100 samples per second should give about 44100 samples, allowing
        // 0.15 s either way.
        assertEquals(1.0, rec.length / 44100.0, 0.15);
        // The level over the whole recording must match the 0.354 of the sine written in prepare.
        assertEquals(0.354, rms(rec, 0, rec.length), 0.01);
    }

    @Test
    void vuMeterMeasuresInputLevel() throws Exception {
        ExperimentBuild exp = new ExperimentBuild("VUPage") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    addControl(new VUControl("vu"));
                    setDuration(500);
                }
            });
        }};
        exp.run();
        // The meter's reading over the 500 ms page is stored as recordLevel and must equal the
        // input's RMS.
        double level = Double.parseDouble(TestRun.rows(exp.getResultFile()).get(0).get("p1.vu.recordLevel"));
        assertEquals(0.354, level, 0.01);
    }
}
