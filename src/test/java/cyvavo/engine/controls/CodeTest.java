/*
 * Checks two Code methods inside a running experiment: user data set in a step reads back in that
 * same step, and quitWithoutSaving stops the run before the next page shows and leaves no result
 * file.
 */
package cyvavo.engine.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Objects;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CodeTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    // a code step whose load is the test's body
    static class Step extends Code {
        Step(ExperimentBuild exp) {
            super("step", exp, null);
            setPageParent(this);
        }
    }

    @Test
    void userDataSetInACodeStepIsReadBack() throws Exception {
        // The anonymous step writes its result here, since locals it captures must be effectively
        // final.
        String[] read = new String[1];
        ExperimentBuild exp = new ExperimentBuild("CodeUserData") {{
            flow.addPage(new Step(this) {
                public void load() {
                    setUserData("group", "b");
                    try {
                        // getUserData declares a checked exception; its message is stored so a
                        // failure shows it in the assertion.
                        read[0] = getUserData("group");
                    } catch (Exception ex) {
                        read[0] = ex.getMessage();
                    }
                }
            });
        }};
        exp.run();
        assertEquals("b", read[0]);
    }

    @Test
    void quitWithoutSavingEndsTheRunWithNoResultsFile() throws Exception {
        boolean[] shown = new boolean[1];
        FilenameFilter quit = (dir, name) -> name.startsWith("CodeQuit");
        // File.list returns null when the results folder is absent, hence the empty-array
        // fallback; counting before the run makes files from earlier runs irrelevant.
        int before = Objects.requireNonNullElse(new File("results").list(quit), new String[0]).length;
        ExperimentBuild exp = new ExperimentBuild("CodeQuit") {{
            flow.addPage(new Step(this) {
                public void load() {
                    quitWithoutSaving();
                }
            });
            flow.addPage(new Page("after", this, null) {
                public void load() {
                    setDuration(100);
                }

                // Set only if the page after the quit reaches its vertical sync, that is, is
                // shown.
                public void vSyncFunc() {
                    shown[0] = true;
                }
            });
        }};
        exp.run();
        assertFalse(shown[0]);
        // No result file is made, and the results folder gains no file with this name.
        assertNull(exp.getResultFile());
        assertEquals(before, Objects.requireNonNullElse(new File("results").list(quit), new String[0]).length);
    }
}
