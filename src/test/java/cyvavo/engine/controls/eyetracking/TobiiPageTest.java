/*
 * Runs one experiment whose single page holds a Tobii fixation control showing "+" and a 5000 ms
 * duration, then reads the result file to check how that page ended; with no tracker attached the
 * page must finish early with endType NONE.
 */
package cyvavo.engine.controls.eyetracking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.controls.Page;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TobiiPageTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    @Test
    void pageEndsAtOnceWithoutTracker() throws Exception {
        ExperimentBuild exp = new ExperimentBuild("TobiiPage") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    TobiiFixationControl fix = new TobiiFixationControl("fix");
                    fix.setText("+");
                    addControl(fix);
                    // The 5000 ms is only an upper bound here, and the assertion on NONE fails if
                    // this limit is what ends the page.
                    setDuration(5000);
                }
            });
        }};
        exp.run();
        // ended by the graphics loop, not by the duration
        assertEquals("NONE", TestRun.rows(exp.getResultFile()).get(0).get("p1.endType"));
    }
}
