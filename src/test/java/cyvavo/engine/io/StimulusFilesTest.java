/*
 * Plays an 8-bit signed mono WAV through a SoundControl that ends the page when the sound
 * finishes. It checks the length and level of the recorded output and that the WAV file is no
 * longer open. It also checks that BomInputStream.skipBom skips a given byte-order mark before the
 * first data byte.
 */
package cyvavo.engine.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.controls.MediaControlsTest;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.SoundControl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;

class StimulusFilesTest {

    // An 8-bit mono sound of an odd number of samples plays out at its length and level, and its
    // file is not left open.
    @Test
    void eightBitSoundIsPlayedAndItsFileClosed() throws Exception {
        TestRun.prepare();
        // 22051 samples at 44100 Hz is an odd count just over 0.5 s.
        byte[] tone = new byte[22051];
        for (int i = 0; i < tone.length; i++) {
            // An amplitude of 64 out of the 8-bit range is half scale, which is 64*256 = 16384 at
            // 16 bits, the peak asserted below.
            tone[i] = (byte) Math.round(64 * Math.sin(2 * Math.PI * 440 * i / 44100));
        }
        File wav = new File("stimuli/tone8.wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), new AudioFormat(44100, 8, 1, true, false), tone.length),
                AudioFileFormat.Type.WAVE, wav);
        ExperimentBuild exp = new ExperimentBuild("Sound8") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    SoundControl sound = new SoundControl("tone");
                    sound.setSound("tone8.wav");
                    sound.setEndPageOnFinish(true);
                    addControl(sound);
                    setDuration(5000);
                }
            });
        }};
        exp.run();
        assertEquals("SOUNDFINISHED", TestRun.rows(exp.getResultFile()).get(0).get("p1.endType"));
        short[] out = MediaControlsTest.samples(new File(System.getenv("STANDIN_PLAY_WAV")));
        // first and last move inward past samples below 8000 to find the loud stretch. Its span
        // divided by 44100 must be 0.5 s within 10 ms.
        int first = 0, last = out.length - 1, peak = 0;
        while (first < last && Math.abs(out[first]) < 8000) first++;
        while (last > first && Math.abs(out[last]) < 8000) last--;
        for (int i = first; i <= last; i++) peak = Math.max(peak, Math.abs(out[i]));
        assertEquals(0.5, (last - first) / 44100.0, 0.01);
        assertEquals(16384, peak, 300);
        // Each entry in /proc/self/fd is a link to what that descriptor has open, so a match with
        // the canonical path means the WAV is still open.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertTrue(fds.map(StimulusFilesTest::readLink).noneMatch(wav.getCanonicalPath()::equals), "sound file left open");
        }
    }

    /**
     * A descriptor whose link cannot be read, for example one closed while the list is walked,
     * maps to "", which never matches the file's path.
     */
    static String readLink(Path fd) {
        try {
            return Files.readSymbolicLink(fd).toString();
        } catch (Exception ex) {
            return "";
        }
    }

    // A mark given to the stream is found and skipped, the five-byte UTF-7 one too.
    @Test
    void enforcedMarkIsSkipped() throws Exception {
        for (BOM bom : new BOM[]{BOM.UTF_8, BOM.UTF7}) {
            // The buffer holds the mark's bytes and then 'a', so after skipBom the first byte read
            // must be 'a'.
            byte[] text = new byte[bom.length() + 1];
            for (int i = 0; i < bom.length(); i++) {
                text[i] = (byte) bom.getBytes()[i];
            }
            text[bom.length()] = 'a';
            assertEquals('a', new BomInputStream(new ByteArrayInputStream(text), bom).skipBom().read());
        }
    }
}
