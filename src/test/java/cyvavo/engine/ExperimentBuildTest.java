package cyvavo.engine;

import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.TextControl;
import cyvavo.engine.controls.UserList;

import java.awt.Font;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

class ExperimentBuildTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    /**
     * A page showing one text, ended by its keys or its duration; the keys given are typed once it
     * shows.
     */
    static class KeyPage extends Page {
        String text, keys;
        long duration;
        int[] typed;

        KeyPage(String name, ExperimentBuild experiment, UserList parent, String text, String keys, long duration, int... typed) {
            super(name, experiment, parent);
            this.text = text;
            this.keys = keys;
            this.duration = duration;
            this.typed = typed;
        }

        @Override
        public void load() throws Exception {
            TextControl textControl = new TextControl("text");
            textControl.setText(text);
            textControl.setWidth(0.5);
            textControl.setHeight(0.2);
            addControl(textControl);
            setKeyboard(keys);
            setDuration(duration);
        }

        @Override
        public void vSyncFunc() {
            for (int i = 0; i < typed.length; i++) {
                Timing.sleepStuffKey(typed[i], 150 + 50 * i, getExperiment().events);
            }
        }
    }

    static class Trials extends UserList {
        Trials(ExperimentBuild experiment) {
            super("trials", experiment, null);
            setListParent(this);
            add(new KeyPage("trial", experiment, this, "[word]", "fj", -1, GLFW_KEY_A, GLFW_KEY_J));
        }

        @Override
        public void initFunc() throws Exception {
            loadList("words.txt");
        }
    }

    @Test
    void runsPagesAndListAndSavesTheirRows() throws Exception {
        TestRun.stimulus("words.txt", "word\tcorrect\nhouse\tj\ngarden\tj\n");
        ExperimentBuild experiment = new ExperimentBuild("Run");
        experiment.flow.addPage(new KeyPage("intro", experiment, null, "Press space", "{SPACE}", -1, GLFW_KEY_SPACE));
        experiment.flow.addList(new Trials(experiment));
        experiment.flow.addPage(new KeyPage("bye", experiment, null, "Bye", "", 300));
        experiment.run();

        assertEquals(Flow.Status.FINISHED, Flow.getStatus());
        List<Map<String, String>> rows = TestRun.rows(experiment.getResultFile());
        assertEquals(4, rows.size());
        assertEquals("KEYPRESSED", rows.get(0).get("intro.endType"));
        assertEquals("{SPACE}", rows.get(0).get("intro.keyPressed"));
        long rt = Long.parseLong(rows.get(0).get("intro.rt"));
        assertTrue(rt >= 150 && rt < 1000, "rt " + rt);
        // the A typed first is not one of the trial's keys
        for (int i = 1; i <= 2; i++) {
            assertEquals(String.valueOf(i), rows.get(i).get("trials.index"));
            assertEquals("j", rows.get(i).get("trials.trial.keyPressed"));
            assertEquals("j", rows.get(i).get("trials.correct"));
        }
        assertEquals("house", rows.get(1).get("trials.word"));
        assertEquals("garden", rows.get(2).get("trials.word"));
        assertEquals("DURATION", rows.get(3).get("bye.endType"));
    }

    /**
     * An experiment whose source, in the run folder, sets its text's font with a nested
     * constructor and with a variable, and names a font file by a path that starts with a dot.
     */
    static class FontSource extends ExperimentBuild {
        static final String[] SOURCE = {
                "Font serif = new Font(\"./lib/fonts/Serif.ttf\", Font.PLAIN, 20);",
                "text.setFont(serif);",
                "text.setFont(new Font(\"Serif\", Font.BOLD, 30));"};

        FontSource() throws Exception {
            super("FontSource");
            flow.addPage(new KeyPage("p1", this, null, "Serif", "", 300) {
                @Override
                public void load() throws Exception {
                    super.load();
                    ((TextControl) getControl("text")).setFont(new Font("Serif", Font.BOLD, 30));
                }
            });
        }
    }

    @Test
    void fontsNamedInTheSourceArePreloaded() throws Exception {
        TestRun.font("Serif", "/usr/share/fonts/truetype/liberation/LiberationSerif-Regular.ttf");
        Files.write(Paths.get("FontSource.java"), Arrays.asList(FontSource.SOURCE));
        FontSource experiment = new FontSource();
        experiment.run();
        assertEquals("DURATION", TestRun.rows(experiment.getResultFile()).get(0).get("p1.endType"));
    }

    @Test
    void unknownKeyNameIsReportedByThePage() throws Exception {
        ExperimentBuild experiment = new ExperimentBuild("BadKey");
        assertEquals(Arrays.asList(GLFW_KEY_F, GLFW_KEY_SPACE, GLFW_KEY_KP_1), experiment.events.convertKeys("f{SPACE}{KP1}"));
        assertNull(experiment.events.convertKeys("f{NOSUCHKEY}"));
        experiment.flow.addPage(new KeyPage("bad", experiment, null, "x", "{NOSUCHKEY}", -1));
        Exception ex = assertThrows(Exception.class, experiment::run);
        assertTrue(ex.getMessage().contains("bad: Init") && ex.getMessage().contains("{NOSUCHKEY}"), ex.getMessage());
    }

    @Test
    void checkKeysKeepsOnlyListedKeysInOrder() throws Exception {
        ExperimentBuild experiment = new ExperimentBuild("Keys");
        experiment.events.clear(true);
        for (int key : new int[]{GLFW_KEY_J, GLFW_KEY_A, GLFW_KEY_F, GLFW_KEY_J}) {
            experiment.events.stuffKey(key);
        }
        ArrayList<Events.KeyFoundRec> found = Events.checkKeys(experiment.events.convertKeys("fj"));
        assertEquals(Arrays.asList("j", "f", "j"), found.stream().map(rec -> rec.keyStr).toList());
        assertTrue(Events.checkKeys(experiment.events.convertKeys("fj")).isEmpty());
    }
}
