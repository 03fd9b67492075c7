/*
 * Checks the answer controls by running their page once per row of a stimulus list and reading the
 * results rows: selection, rating, drop-down, and the multi-selection control whose item takes one
 * of several kinds. run writes the rows and builds list L with page p1. Each test's Body adds
 * controls in load and returns timed input steps, which vSyncFunc schedules 250 ms apart from the
 * onset. click, key, button and line build those steps and layouts; a click reads its control's
 * rectangle only when its step runs. unknownKindOrCountIsReported checks error messages without
 * running an experiment.
 */
package cyvavo.engine.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.lwjgl.glfw.GLFW.*;

import cyvavo.engine.Events;
import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.utils.RectangleD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuestionControlsTest {

    /**
     * The page's load calls this on every trial, so objects made inside the lambda are new for
     * each row. Controls made outside it, as in several tests, are reused across rows.
     */
    interface Body {
        // adds the page's controls and gives the input that follows the page's onset
        Runnable[] load(Page page) throws Exception;
    }

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    // Runs page p1 of list L once per row of the tab-delimited rows; returns the results' rows.
    static List<Map<String, String>> run(String rows, Body body) throws Exception {
        // The first line names the columns and each later line is one trial. A bracketed column
        // name in a control's text takes that trial's cell.
        TestRun.stimulus("questions.txt", rows);
        ExperimentBuild exp = new ExperimentBuild("Questions") {{
            UserList list = new UserList("L", this, null) {
                public void initFunc() throws Exception {
                    loadList("questions.txt");
                }
            };
            list.setListParent(list);
            list.add(new Page("p1", this, list) {
                Runnable[] steps;

                public void load() throws Exception {
                    // Clicks are on, but only valid ones count. The 10 s duration only caps a page
                    // whose steps do not end it.
                    setMouseDownEnabled(true);
                    setValidClicksOnly(true);
                    setDuration(10000);
                    steps = body.load(this);
                }

                // the steps follow one another every 250 ms from the onset
                public void vSyncFunc() {
                    // Each trial gets a new executor. Shutting it down right after scheduling
                    // still lets the delayed steps run, which is the executor's default, and lets
                    // its thread end once they have.
                    ScheduledExecutorService input = Executors.newSingleThreadScheduledExecutor();
                    for (int i = 0; i < steps.length; i++) {
                        // Step i runs at 250 × (i + 1) ms, so three steps fire at 250, 500 and 750
                        // ms.
                        input.schedule(steps[i], 250 * (i + 1), TimeUnit.MILLISECONDS);
                    }
                    input.shutdown();
                }
            });
            flow.addList(list);
        }};
        exp.run();
        return TestRun.rows(exp.getResultFile());
    }

    // a left click at the middle of the rectangle when the step is due
    static Runnable click(Supplier<RectangleD> rect) {
        return () -> {
            // Fetching the rectangle at run time catches the control after layout, and it also
            // follows m.item, which is a different control on each trial.
            RectangleD r = rect.get();
            Events.appendMouseButton(r.x + r.width / 2, r.y + r.height / 2, GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS, 0);
        };
    }

    static Runnable key(int key) {
        // A press of the key with scancode 0 and no modifiers.
        return () -> Events.appendKey(key, 0, GLFW_PRESS, 0);
    }

    // an enabled button, which ends a page whose other clicks do not
    static ButtonControl button(Page page) {
        ButtonControl ok = new ButtonControl("ok");
        ok.setText("OK");
        ok.setEnabled(true);
        place(ok, 0.9, 0.9, 80);
        ok.setHeight(40);
        // With mouse ending off, earlier clicks can pick answers, and the page waits for the
        // button.
        page.setMouseCanEndPage(false);
        page.addControl(ok);
        return ok;
    }

    static void place(BaseControl control, double x, double y, double width) {
        control.setX(x);
        control.setY(y);
        control.setWidth(width);
    }

    // the line of an open drop-down's item
    static RectangleD line(DropDownControl dd, int index) {
        // Items stack down from the box's top, one item height each, so index 2 starts two item
        // heights below rect.y. With red, green and blue, that line is blue.
        return new RectangleD(dd.rect.x, dd.rect.y + index * dd.singleSize.height, dd.rect.width, dd.singleSize.height);
    }

    @Test
    void selectionTakesOneOrSeveralAnswersFromTheList() throws Exception {
        SelectionControl one = new SelectionControl("one");
        SelectionControl many = new SelectionControl("many");
        Map<String, String> row = run("q\ta1\ta2\ta3\nWhich city?\tParis\tRome\tOslo\n", p -> {
            // The bracketed names take this trial's cells, giving the question "Which city?" and
            // the answers Paris, Rome and Oslo.
            one.setText("[q]", "[a1]", "[a2]", "[a3]");
            place(one, 0.05, 0.05, 0.4);
            many.setText("Which one?", "x", "y", "z");
            many.setMultiSelect(true);
            many.setUseOther(true);
            place(many, 0.5, 0.05, 0.4);
            p.addControl(one);
            p.addControl(many);
            // Keyboard ending is off, so the typed O and K do not end the page, and their text is
            // recorded as many's second selection.
            p.setKeyboard("ok");
            p.setKeyboardCanEndPage(false);
            ButtonControl ok = button(p);
            // Seven steps at 250 to 1750 ms: one's answers 1 then 2, many's answers 0 and 2, the
            // keys O and K, and finally the OK button.
            return new Runnable[]{click(() -> one.getAnswerControl(1).rect), click(() -> one.getAnswerControl(2).rect),
                    click(() -> many.getAnswerControl(0).rect), click(() -> many.getAnswerControl(2).rect),
                    key(GLFW_KEY_O), key(GLFW_KEY_K), click(() -> ok.rect)};
        }).get(0);
        assertEquals("Which city?", one.getQuestionControl().getText());
        // a second click on one choice replaces the first; several choices add up
        assertEquals("Oslo", row.get("L.p1.one.selection1"));
        assertEquals("", row.get("L.p1.one.selection2"));
        // The two picks are joined with ";", and the typed text is stored in selection2.
        assertEquals("x;z", row.get("L.p1.many.selection1"));
        assertEquals("ok", row.get("L.p1.many.selection2"));
    }

    @Test
    void ratingPickEndsThePage() throws Exception {
        Map<String, String> row = run("x\n1\n", p -> {
            RatingControl rate = new RatingControl("rate");
            rate.setQuestion("How was it?");
            // The first two texts are "bad" and "good" and the rest are the five points, so answer
            // control 3 is recorded as "4".
            rate.setText("bad", "good", "1", "2", "3", "4", "5");
            place(rate, 0.1, 0.2, 0.8);
            p.addControl(rate);
            // There is no button, so the click on a point ends the page and makes "rate" the
            // selected control.
            return new Runnable[]{click(() -> rate.getAnswerControl(3).rect)};
        }).get(0);
        assertEquals("4", row.get("L.p1.rate.rating"));
        assertEquals("rate", row.get("L.p1.selected"));
    }

    @Test
    void dropDownOpensThenPicks() throws Exception {
        Map<String, String> row = run("x\n1\n", p -> {
            DropDownControl dd = new DropDownControl("dd");
            dd.setQuestion("Colour?");
            dd.setList("red\ngreen\nblue");
            place(dd, 0.3, 0.3, 0.4);
            dd.setHeight(40);
            p.addControl(dd);
            return new Runnable[]{click(() -> dd.rect), click(() -> line(dd, 2))};
        }).get(0);
        // The index is zero-based: 2 is the third item, blue.
        assertEquals("2", row.get("L.p1.dd.selectedIndex"));
        assertEquals("blue", row.get("L.p1.dd.selectedItem"));
    }

    @Test
    void multiSelectionAnswersThroughTheControlOfEachKind() throws Exception {
        // Six trials, one per kind. n is the number of choices, and r1 and r2 are filled only in
        // the rating row, whose two answers come out as low and high.
        List<Map<String, String>> rows = run("kind\tn\tr1\tr2\ncheckbox\t3\t\t\nRadioButtonOther\t2\t\t\n"
                + "dropdownlist\t2\t\t\nrating\t2\tlow\thigh\nslider\t0\t\t\ntextinput\t0\t\t\n", p -> {
            MultiSelectionControl m = new MultiSelectionControl("m");
            m.setType("[kind]");
            m.setCount("[n]");
            // Answer texts are numbered from these bases: "opt" gives opt1 to opt3 and "item"
            // gives item1 and item2.
            m.setAnswers("opt");
            m.setList("item");
            m.setRatingAnswers("r");
            place(m, 0.1, 0.1, 0.6);
            p.addControl(m);
            p.setKeyboard("hi");
            p.setKeyboardCanEndPage(false);
            ButtonControl ok = button(p);
            // m.item is the control built for this trial's kind; the supplier casts it when the
            // step runs.
            Supplier<SelectionControl> sel = () -> (SelectionControl) m.item;
            Runnable[] answer;
            switch (p.getCurTrialItem("kind")) {
                case "checkbox" -> answer = new Runnable[]{click(() -> sel.get().getAnswerControl(0).rect), click(() -> sel.get().getAnswerControl(2).rect)};
                // The radio choice 1 is recorded as opt2, and the typed h and i go into its other
                // field as selection2.
                case "RadioButtonOther" -> answer = new Runnable[]{click(() -> sel.get().getAnswerControl(1).rect), key(GLFW_KEY_H), key(GLFW_KEY_I)};
                case "dropdownlist" -> answer = new Runnable[]{click(() -> m.item.rect), click(() -> line((DropDownControl) m.item, 1))};
                case "rating" -> answer = new Runnable[]{click(() -> ((RatingControl) m.item).getAnswerControl(1).rect)};
                // The 2-unit-wide rectangle is centred at left + 0.75 w, so the click lands three
                // quarters of the way across and reads back as 0.75.
                case "slider" -> answer = new Runnable[]{click(() -> new RectangleD(m.item.getLeft() + 0.75 * m.item.w - 1, m.item.getTop(), 2, m.item.h))};
                default -> answer = new Runnable[]{key(GLFW_KEY_H), key(GLFW_KEY_I)};
            }
            // copyOf adds one null slot at the end, which is filled with the OK click, so every
            // kind ends through the button after its answer.
            Runnable[] steps = Arrays.copyOf(answer, answer.length + 1);
            steps[answer.length] = click(() -> ok.rect);
            return steps;
        });
        assertEquals("opt1;opt3", rows.get(0).get("L.p1.m.selection1"));
        assertEquals("opt2", rows.get(1).get("L.p1.m.selection1"));
        assertEquals("hi", rows.get(1).get("L.p1.m.selection2"));
        assertEquals("item2", rows.get(2).get("L.p1.m.selection1"));
        assertEquals("high", rows.get(3).get("L.p1.m.selection1"));
        assertEquals(0.75, Double.parseDouble(rows.get(4).get("L.p1.m.selection1")), 0.01);
        assertEquals("hi", rows.get(5).get("L.p1.m.selection1"));
        // The text field gives a single selection, so selection2 stays empty.
        assertEquals("", rows.get(5).get("L.p1.m.selection2"));
    }

    // the height set on the item is the height of its kind's control: a drop-down box 40 px high
    @Test
    void multiSelectionHandsItsHeightToTheControl() throws Exception {
        MultiSelectionControl m = new MultiSelectionControl("m");
        run("kind\tn\ndropdownlist\t2\n", p -> {
            m.setType("[kind]");
            m.setCount("[n]");
            m.setList("item");
            place(m, 0.1, 0.1, 0.6);
            m.setHeight(40);
            p.addControl(m);
            ButtonControl ok = button(p);
            return new Runnable[]{click(() -> ok.rect)};
        });
        // After the run, m.item is the drop-down built for the trial, and its box keeps the height
        // of 40 set on m.
        assertEquals(40, m.item.rect.height, 1);
    }

    // one control over two trials: its validation text is evaluated anew for each trial
    @Test
    void multiSelectionEvaluatesItsValidationForEachTrial() throws Exception {
        MultiSelectionControl m = new MultiSelectionControl("m");
        // Set once before the run and shared by both trials.
        m.setOrigValidate("[v]");
        List<String> seen = new ArrayList<>();
        run("kind\tn\tv\ncheckbox\t1\ta\ncheckbox\t1\tb\n", p -> {
            m.setType("[kind]");
            m.setCount("[n]");
            place(m, 0.1, 0.1, 0.6);
            p.addControl(m);
            ButtonControl ok = button(p);
            // The first step reads the evaluated text at 250 ms, after the trial's v cell has been
            // filled in.
            return new Runnable[]{() -> seen.add(m.getValidate()), click(() -> ok.rect)};
        });
        assertEquals(List.of("a", "b"), seen);
        // The original text keeps its brackets, so each trial evaluates from "[v]" again.
        assertEquals("[v]", m.getOrigValidate());
    }

    @Test
    void unknownKindOrCountIsReported() {
        MultiSelectionControl m = new MultiSelectionControl("m");
        m.setType("circle");
        // checkListItem is called directly, with no run; the message names the control and the
        // unknown type.
        assertEquals("MultiSelection: m\nUnknown type: circle", assertThrows(Exception.class, () -> m.checkListItem(m, null)).getMessage());
        m.setType("CheckBox");
        m.setCount("two");
        // "CheckBox" passes despite its capitals, since this error concerns the count and not the
        // type.
        assertEquals("MultiSelection: m\nCount is not a number of items: two", assertThrows(Exception.class, () -> m.checkListItem(m, null)).getMessage());
    }
}
