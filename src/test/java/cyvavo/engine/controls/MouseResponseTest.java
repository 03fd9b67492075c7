/*
 * Checks how mouse clicks end pages and set the selected control, by queuing left clicks through
 * Events on a timer while the experiment runs. clickLater schedules one click on the shared
 * clicker thread, aimed at a control's centre or at the point (2, 2). place lays out a text
 * control. ClickPage starts its clicks from vSyncFunc, so their delays count from the page's
 * onset. The first test runs four pages whose settings decide which of two clicks ends them, and
 * the second checks that a trial ended by time after a clicked trial reports no selection.
 */
package cyvavo.engine.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT;
import static org.lwjgl.glfw.GLFW.GLFW_PRESS;

import cyvavo.engine.Events;
import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.utils.RectangleD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MouseResponseTest {

    /**
     * One thread serves every scheduled click in both tests, so clicks fire one at a time in order
     * of their due times.
     */
    static ScheduledExecutorService clicker = Executors.newSingleThreadScheduledExecutor();

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    /**
     * A left click at the centre of the control (or at the window's corner when null), ms after now.
     */
    static void clickLater(long ms, BaseControl control) {
        // The rectangle is read when clickLater is called, not when the click fires, so the
        // control must already be laid out. The zero-size fallback centres the click at (2, 2).
        RectangleD r = control != null ? control.getRect() : new RectangleD(2, 2, 0, 0);
        // The results later report this as button 0, which is GLFW's left button.
        clicker.schedule(() -> Events.appendMouseButton(r.x + r.width / 2, r.y + r.height / 2, GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS, 0), ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Each control shows its own name, sits at x 0.3 with width 0.4 and height 0.2, and is added
     * to the page. Returning T lets callers keep the subtype, for example to call setValidClick on
     * it.
     */
    static <T extends TextControl> T place(Page page, T control, double y) {
        control.setText(control.getName());
        control.setX(0.3);
        control.setY(y);
        control.setWidth(0.4);
        control.setHeight(0.2);
        page.addControl(control);
        return control;
    }

    /**
     * Takes clicks; once it shows, clicks on first after 50 ms and on last after 400 ms (null is
     * the window's corner). It ends by itself after 1.5 s.
     */
    static class ClickPage extends Page {
        /**
         * Both fields start null, so a page that sets neither sends both clicks to the corner.
         */
        BaseControl first, last;

        ClickPage(String name, ExperimentBuild exp) {
            super(name, exp, null);
        }

        public void load() throws Exception {
            setMouseDownEnabled(true);
            setDuration(1500);
        }

        public void vSyncFunc() {
            clickLater(50, first);
            clickLater(400, last);
        }
    }

    @Test
    void clicksEndPagesAsTheirMouseSettingsSay() throws Exception {
        List<String> handled = new ArrayList<>();
        ExperimentBuild exp = new ExperimentBuild("Mouse") {{
            flow.addPage(new ClickPage("any", this) {
                public void vSyncFunc() {
                    clickLater(50, null);
                }
            });
            flow.addPage(new ClickPage("valid", this) {
                public void load() throws Exception {
                    super.load();
                    setValidClicksOnly(true);
                    last = place(this, new TextControl("target"), 0.4);
                    last.setValidClick(true);
                }
            });
            flow.addPage(new ClickPage("delayed", this) {
                public void load() throws Exception {
                    super.load();
                    setMouseDownStart(300);
                }
            });
            flow.addPage(new ClickPage("button", this) {
                public void load() throws Exception {
                    super.load();
                    setValidClicksOnly(true);
                    setMouseCanEndPage(false);
                    first = place(this, new TextControl("label"), 0.1);
                    first.setValidClick(true);
                    last = place(this, new ButtonControl("ok"), 0.6);
                    last.setEnabled(true);
                }

                public void frameFunc() {
                    if (getSelectedControl() != null) {
                        handled.add(getSelectedControl().getName());
                        clearMouse();
                    }
                }
            });
        }};
        exp.run();
        Map<String, String> row = new HashMap<>();
        // Values of a key found in several rows are joined end to end, so every page's columns can
        // be read from one map.
        TestRun.rows(exp.getResultFile()).forEach(page -> page.forEach((k, v) -> row.merge(k, v, String::concat)));
        // "any" ends on its 50 ms corner click. "valid" ignores the corner click and ends on the
        // target at 400 ms. "delayed" ignores the 50 ms click because clicks count only from 300
        // ms. "button" selects the label at 50 ms without ending and then ends on the button.
        for (String page : new String[] {"any", "valid", "delayed", "button"}) {
            assertEquals("MOUSECLICKED", row.get(page + ".endType"), page);
            assertEquals("[0]", row.get(page + ".mouseClicked"), page);
        }
        // The reaction time shows which click ended each page: under 300 ms only for the 50 ms
        // click, and at least 390 ms for the 400 ms one.
        assertTrue(Long.parseLong(row.get("any.rt")) < 300, row.get("any.rt"));
        for (String page : new String[] {"valid", "delayed", "button"}) {
            assertTrue(Long.parseLong(row.get(page + ".rt")) >= 390, page + " " + row.get(page + ".rt"));
        }
        assertEquals("target", row.get("valid.selected"));
        assertEquals("ok", row.get("button.selected"));
        assertEquals("ok", row.get("button.ok.button"));
        // frameFunc saw the label's selection and cleared it. The button's click ended the page,
        // so "label" is the only name handled.
        assertEquals(List.of("label"), handled);
    }

    @Test
    void aTrialEndedByItsDurationSelectsNoControlAfterOneEndedByAClick() throws Exception {
        // The first line is the column header "click", followed by two trials, "yes" then "no".
        TestRun.stimulus("clicks.txt", "click\nyes\nno\n");
        ExperimentBuild exp = new ExperimentBuild("SelectedReset");
        UserList trials = new UserList("trials", exp, null) {
            public void initFunc() throws Exception {
                loadList("clicks.txt");
            }
        };
        trials.setListParent(trials);
        Page trial = new Page("trial", exp, trials) {
            public void load() throws Exception {
                setMouseDownEnabled(true);
                setValidClicksOnly(true);
                setDuration(500);
                place(this, new TextControl("target"), 0.4).setValidClick(true);
            }

            public void vSyncFunc() throws Exception {
                // Reads this trial's cell of the click column, so only the first trial gets a
                // click and the second runs out its 500 ms.
                if (trials.getCurTrialItem("click").equals("yes")) {
                    // Looks up the control that place added in load; its rectangle is read at this
                    // point.
                    clickLater(50, getControlByName("target"));
                }
            }
        };
        trials.add(trial);
        exp.flow.addList(trials);
        exp.run();
        List<Map<String, String>> rows = TestRun.rows(exp.getResultFile());
        assertEquals("target", rows.get(0).get("trials.trial.selected"));
        assertEquals("DURATION", rows.get(1).get("trials.trial.endType"));
        // The second trial's selection is empty, so the target chosen in the first trial is not
        // carried over.
        assertEquals("", rows.get(1).get("trials.trial.selected"));
        // no key was asked for
        assertNull(trial.getFirstKeyRecPressed());
    }
}
