/*
 * Drives the EyeLink API from experiment pages over a dummy connection and checks what comes back:
 * the connection state, the version, a buffered gaze sample and the messages in the EDF data file.
 * Calibrate pages hook an EyeLinkCalibrateControl into the tracker, start the setup from vSyncFunc
 * and poll it from frameFunc. Once the setup is no longer busy they remove the hook and end the
 * page. The last test turns on calibration sounds and counts the beeps in the playback file named
 * by an environment variable. It switches the sound flag off again in finally, because the flag is
 * static.
 */
package cyvavo.engine.controls.eyetracking.srresearch;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.Code;
import cyvavo.engine.controls.GraphicsControl;
import cyvavo.engine.controls.MediaControlsTest;
import cyvavo.engine.controls.Page;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class EyeLinkTest {
    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
        // EyeLink loads the tracker's library only on Windows; here the stand-in built into target/ is loaded first
        System.load(Paths.get(EyeLinkTest.class.getResource("/").toURI()).resolveSibling("libeyelink_standin.so").toString());
    }

    @Test
    void recordsMessagesAndSamples() throws Exception {
        // Filled inside load, which runs during run(); the assertions read it only after run()
        // returns, in the order added: connected flag, version, then the first buffered sample.
        List<Object> got = new ArrayList<>();
        class Exp extends ExperimentBuild {
            Exp() throws Exception {
                super("EyeLinkRec");
                flow.addPage(new Code("track", this, null) {
                    { setPageParent(this); }
                    public void load() throws Exception {
                        EyeLink.openDummyConnection();
                        got.add(EyeLink.isConnected());
                        got.add(EyeLink.getTrackerSWVersion());
                        EyeLink.openDataFile("rec.edf");
                        EyeLink.startRecording(true, true, true, true);
                        EyeLink.sendMessage("TRIALID 1");
                        // The buffer only gathers samples between startGazeBuffer and
                        // endGazeBuffer; pumpDelay(20) gives it 20 ms to fill before it is closed
                        // and sample 0 is read.
                        EyeLink.startGazeBuffer();
                        EyeLink.pumpDelay(20);
                        EyeLink.endGazeBuffer();
                        got.add(EyeLink.getGazeBufferSample(0));
                        EyeLink.stopRecording();
                        EyeLink.closeDataFile();
                        // Copies the closed rec.edf into the working directory, where the test
                        // later reads it as text.
                        EyeLink.receiveDataFile("", ".", true);
                        EyeLink.closeConnection();
                    }
                });
            }
        }
        new Exp().run();
        // The dummy connection must report itself connected and give software version 4.
        assertEquals(List.of(true, 4), got.subList(0, 2));
        FSample sample = (FSample) got.get(2);
        // The sample's x and y must equal the left eye's gx and gy entries, and its p must be
        // positive.
        assertTrue(sample.p > 0 && sample.x == sample.gx[EyeLink.LEFT_EYE] && sample.y == sample.gy[EyeLink.LEFT_EYE]);
        String edf = Files.readString(Path.of("rec.edf"));
        // (?s) lets .* span lines: the file must hold a START line, later a MSG line with a
        // numeric stamp and "TRIALID 1", then an END line; the file text is the failure message.
        assertTrue(edf.matches("(?s)START\t.*MSG\t\\d+ TRIALID 1\n.*END\t.*"), edf);
    }

    /**
     * A page that calibrates through EyeLinkCalibrateControl and ends when the setup is done;
     * drawn gets the positions the target is drawn at.
     */
    static class Calibrate extends Page {
        /**
         * Written by the target's drawing code while the page runs and read by the test after
         * run(), so it is synchronized; each entry is "x,y" in whole pixels and may repeat across
         * frames.
         */
        final List<String> drawn = Collections.synchronizedList(new ArrayList<>());

        Calibrate(String name, ExperimentBuild experiment) {
            super(name, experiment, null);
        }

        public void load() throws Exception {
            GraphicsControl target = new GraphicsControl("target") {
                public void getGraphicUpdatedControl() throws Exception {
                    super.getGraphicUpdatedControl();
                    // Records the position after super has drawn, so every place the calibration
                    // control moves the target to ends up in the list.
                    drawn.add((int) getX() + "," + (int) getY());
                }
            };
            target.drawCircle(0.5, 0.5, 10, Color.RED, 1, Color.BLACK);
            addControl(target);
            EyeLink.openDummyConnection();
            // Gives the tracker the window's pixel range, for example "screen_pixel_coords = 0 0
            // 1919 1079" for a 1920x1080 window, so the calibration points fall inside the window.
            EyeLink.sendCommand("screen_pixel_coords = 0 0 " + (int) (BaseControl.windowWidth - 1) + " " + (int) (BaseControl.windowHeight - 1));
            // The hook is how the tracker's setup reaches this page: it gets the page, its event
            // queue, its graphics and the target control to move.
            EyeLink.createHook(new EyeLinkCalibrateControl(this, getEvents(), graphics, target));
        }

        public void vSyncFunc() {
            EyeLinkCalibrateControl.startDoSetup();
        }

        public void frameFunc() {
            // The page stays open while the setup is busy. The hook is removed before the page
            // ends, so the next Calibrate page, as in calibrateAgain, can create its own.
            if (!EyeLinkCalibrateControl.doSetupBusy()) {
                EyeLink.removeHook();
                setEndStatus();
            }
        }
    }

    @Test
    void everyTrackerSetupMovesTarget() throws Exception {
        // Kept outside the build so that each page's drawn list can be read after run().
        List<Calibrate> pages = new ArrayList<>();
        new ExperimentBuild("EyeLinkCal") {{
            pages.add(new Calibrate("calibrate", this));
            pages.add(new Calibrate("calibrateAgain", this));
            pages.forEach(flow::addPage);
        }}.run();
        // the stand-in's five points: the centre, then 10% from the top, bottom, left and right edges
        int w = (int) BaseControl.windowWidth, h = (int) BaseControl.windowHeight;
        for (Calibrate page : pages) {
            // h*4/10 and w*4/10 are the distances from the centre to 10% from each edge. With
            // w=1920 and h=1080 the expected points are 960,540, 960,108, 960,972, 192,540 and
            // 1728,540. The failure message is the page name followed by its drawn list.
            assertTrue(page.drawn.containsAll(List.of(w / 2 + "," + h / 2, w / 2 + "," + (h / 2 - h * 4 / 10), w / 2 + "," + (h / 2 + h * 4 / 10),
                    (w / 2 - w * 4 / 10) + "," + h / 2, (w / 2 + w * 4 / 10) + "," + h / 2)), page.getName() + page.drawn);
        }
    }

    @Test
    void aFailedTrackerSetupEndsItsPage() throws Exception {
        ExperimentBuild exp = new ExperimentBuild("EyeLinkCalFail") {{
            flow.addPage(new Calibrate("noHook", this) {
                public void load() throws Exception {
                    // Calibrate's load runs first, so the hook exists before it is removed.
                    // vSyncFunc still starts the setup, and frameFunc ends the page once the setup
                    // stops being busy.
                    super.load();
                    // without the calibration hook the tracker's setup fails
                    EyeLink.removeHook();
                    setDuration(5000);
                }
            });
        }};
        exp.run();
        // ended by its frameFunc (which leaves the end type NONE), not by the duration
        assertEquals("NONE", TestRun.rows(exp.getResultFile()).get(0).get("noHook.endType"));
    }

    @Test
    void targetsBeepWithCalibrationSound() throws Exception {
        byte[] tone = MediaControlsTest.sine(0.05, 1000);
        // The length in frames is half the byte count, which matches two bytes per frame in
        // MediaControlsTest.FORMAT.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(tone), MediaControlsTest.FORMAT, tone.length / 2),
                AudioFileFormat.Type.WAVE, new File("stimuli/beep.wav"));
        EyeLink.setUseCalibrationSound(true);
        // The tone was written into stimuli/, and the sound path names it as beep.wav.
        EyeLink.setCalibrationSoundPath("beep.wav");
        try {
            new ExperimentBuild("EyeLinkBeep") {{
                flow.addPage(new Calibrate("calibrate", this));
                // A second page creates its own hook and runs one drift correction at (100, 100).
                // This adds a sixth target to the five from the calibration.
                flow.addPage(new Code("driftCorrect", this, null) {
                    { setPageParent(this); }
                    public void load() throws Exception {
                        EyeLink.createHook(new EyeLinkCalibrateControl(this, getEvents(), graphics, new GraphicsControl("target")));
                        EyeLink.doDriftCorrect(100, 100, false);
                        EyeLink.removeHook();
                    }
                });
            }}.run();
        } finally {
            // Turned off in finally because the setting is static, so later EyeLink runs play no
            // sounds even if this run throws.
            EyeLink.setUseCalibrationSound(false);
        }
        // the device's output: a loud stretch after 0.1 s of quiet for each of the five calibration targets and the drift correction target
        int beeps = 0, quiet = 4410;
        // quiet starts at 4410, which is 0.1 s at 44100 Hz, so a loud first sample still counts. A
        // sample with magnitude 8000 or more opens a new beep only after at least 4410 quiet
        // samples, and every loud sample resets quiet to 0. The short dips inside one tone
        // therefore do not add beeps.
        for (short s : MediaControlsTest.samples(new File(System.getenv("STANDIN_PLAY_WAV")))) {
            if (Math.abs(s) < 8000) {
                quiet++;
            } else {
                beeps += quiet >= 4410 ? 1 : 0;
                quiet = 0;
            }
        }
        assertEquals(6, beeps);
    }
}
