/*
 * Drives whole experiment runs and reads back the tab-delimited result file to check how the flow
 * moves between root pages, code steps and a trial list fed from a four-item stimulus. Code steps
 * built from lambdas call the jump methods at chosen moments. The expected columns then show which
 * pages ran, in which trial, and which trials were saved. The last test steps the Flow object by
 * hand instead of running it.
 */
package cyvavo.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cyvavo.engine.controls.Code;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.UserList;
import cyvavo.engine.controls.UserList.SaveCurTrial;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FlowJumpsTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
        // Header word plus four items, so each pass through the list has trials a, b, c and d in
        // that order; the file is written once before all tests so every run loads the same list.
        TestRun.stimulus("jumps.txt", "word\na\nb\nc\nd\n");
    }

    /**
     * The body of a code step, given as a lambda so each test writes its step inline.
     */
    interface Body {
        void run(Step step) throws Exception;
    }

    /**
     * Code step whose load hands itself to its body, and which names itself its own page parent.
     */
    static class Step extends Code {
        Body body;

        Step(String name, ExperimentBuild exp, UserList parent, Body body) {
            super(name, exp, parent);
            setPageParent(this);
            this.body = body;
        }

        public void load() throws Exception {
            body.run(this);
        }
    }

    /**
     * Page that ends by its duration of 30, so each page that ran has DURATION as its endType.
     */
    static Page shown(String name, ExperimentBuild exp, UserList parent) {
        return new Page(name, exp, parent) {
            public void load() {
                setDuration(30);
            }
        };
    }

    /**
     * Trial list that loads jumps.txt when initialised; it is built with a null parent and then
     * made its own list parent.
     */
    static UserList trials(ExperimentBuild exp) {
        UserList list = new UserList("trials", exp, null) {
            public void initFunc() throws Exception {
                loadList("jumps.txt");
            }
        };
        list.setListParent(list);
        return list;
    }

    /**
     * The value under one header in each row, in row order; a header absent from the file gives
     * null.
     */
    static List<String> column(List<Map<String, String>> rows, String key) {
        return rows.stream().map(row -> row.get(key)).collect(Collectors.toList());
    }

    @Test
    void codeSetsTrialItemsAndJumpsToPagesInTheTrialAndAtRoot() throws Exception {
        ExperimentBuild exp = new ExperimentBuild("Jumps") {{
            // Jumps straight to intro, so skipped1 never runs and row 0 has no column for it.
            flow.addCode(new Step("go", this, null, step -> step.jumpTo("intro")));
            flow.addPage(shown("skipped1", this, null));
            flow.addPage(shown("intro", this, null));
            UserList list = trials(this);
            list.add(new Step("c", this, list, step -> {
                String word = step.getCurTrialItem("word");
                step.setCurTrialItem("mark", word + "!");
                // a jumps over p2 to p3, b ends the trial before either page, c falls through and
                // shows both, and d leaves the list for the root page end, skipping skipped2; each
                // trial keeps its mark.
                switch (word) {
                    case "a" -> step.jumpTo("p3");
                    case "b" -> step.jumpToEndOfTrial();
                    case "d" -> step.jumpTo("end");
                }
            }));
            list.add(shown("p2", this, list));
            list.add(shown("p3", this, list));
            flow.addList(list);
            flow.addPage(shown("skipped2", this, null));
            flow.addPage(shown("end", this, null));
        }};
        exp.run();
        List<Map<String, String>> rows = TestRun.rows(exp.getResultFile());
        assertFalse(rows.get(0).containsKey("skipped1.endType") || rows.get(0).containsKey("skipped2.endType"));
        // Seven rows: two from the root before the list, one per trial, and the row of end.
        assertEquals(List.of("", "", "a", "b", "c", "d", ""), column(rows, "trials.word"));
        assertEquals(List.of("", "", "a!", "b!", "c!", "d!", ""), column(rows, "trials.mark"));
        assertEquals(List.of("", "", "", "", "DURATION", "", ""), column(rows, "trials.p2.endType"));
        assertEquals(List.of("", "", "DURATION", "", "DURATION", "", ""), column(rows, "trials.p3.endType"));
        assertEquals("DURATION", rows.get(6).get("end.endType"));
    }

    @Test
    void gotoTrialRepeatTrialAndGotoPrevTrialSaveOrDropTheTrialLeft() throws Exception {
        // Counts calls across trials and repeats; it is an array so the lambda can change it.
        int[] visit = {0};
        ExperimentBuild exp = new ExperimentBuild("Goto") {{
            UserList list = trials(this);
            list.add(shown("p", this, list));
            list.add(new Step("c", this, list, step -> {
                step.setCurTrialItem("visit", String.valueOf(++visit[0]));
                // Traced: visit 1 on a saves and repeats a; 2 on a goes unsaved to c; 3 on c saves
                // and goes back; 4 repeats that trial unsaved; 5 goes back to a unsaved; 6 on a
                // saves and goes to d; 7 on d ends normally and is saved, giving visits 1, 3, 6
                // and 7.
                switch (visit[0]) {
                    case 1 -> step.repeatTrial(SaveCurTrial.SAVE);
                    case 2 -> step.gotoTrial(2, SaveCurTrial.NOSAVE);
                    case 3 -> step.gotoPrevTrial(SaveCurTrial.SAVE);
                    case 4 -> step.repeatTrial(SaveCurTrial.NOSAVE);
                    case 5 -> step.gotoPrevTrial(SaveCurTrial.NOSAVE);
                    case 6 -> step.gotoTrial(3, SaveCurTrial.SAVE);
                }
            }));
            flow.addList(list);
        }};
        exp.run();
        List<Map<String, String>> rows = TestRun.rows(exp.getResultFile());
        assertEquals(List.of("1", "3", "6", "7"), column(rows, "trials.visit"));
        assertEquals(List.of("a", "c", "a", "d"), column(rows, "trials.word"));
        // The index keeps the trial's place in the list, so gotoTrial(2) reached c with index 3
        // and gotoTrial(3) reached d with index 4.
        assertEquals(List.of("1", "3", "1", "4"), column(rows, "trials.index"));
    }

    @Test
    void quitExperimentSavesWhatRan() throws Exception {
        ExperimentBuild exp = new ExperimentBuild("Quit") {{
            flow.addPage(shown("p1", this, null));
            // Quits mid-flow; the file still holds the single row written so far, with p1 and no
            // p2 column.
            flow.addCode(new Step("quit", this, null, step -> step.experiment.quitExperiment()));
            flow.addPage(shown("p2", this, null));
        }};
        exp.run();
        List<Map<String, String>> rows = TestRun.rows(exp.getResultFile());
        assertEquals(1, rows.size());
        assertEquals("DURATION", rows.get(0).get("p1.endType"));
        assertFalse(rows.get(0).containsKey("p2.endType"));
    }

    @Test
    void aLastListThatYieldsNoPageEndsTheRun() throws Exception {
        ExperimentBuild empty = new ExperimentBuild("EmptyList") {{
            flow.addPage(shown("p", this, null));
            UserList list = trials(this);
            flow.addList(list);
        }};
        ExperimentBuild skipped = new ExperimentBuild("NoPageList") {{
            flow.addPage(shown("p", this, null));
            UserList list = trials(this);
            list.add(shown("q", this, list));
            // q is given page options under which the list is expected to produce no page, so this
            // list, like the empty one, has nothing to show after p.
            list.setOptionPages("[q, 0, (9)]");
            flow.addList(list);
        }};
        // Each run must finish and still write p's row.
        for (ExperimentBuild exp : List.of(empty, skipped)) {
            exp.run();
            assertEquals("DURATION", TestRun.rows(exp.getResultFile()).get(0).get("p.endType"));
        }
    }

    @Test
    void jumpFromTheLastListBackToARootPage() throws Exception {
        int[] visit = {0};
        ExperimentBuild exp = new ExperimentBuild("JumpBack") {{
            flow.addPage(shown("intro", this, null));
            UserList list = trials(this);
            list.add(new Step("c", this, list, step -> {
                // Only the first call jumps back, so the flow does not loop.
                if (++visit[0] == 1) {
                    step.jumpTo("intro");
                }
            }));
            flow.addList(list);
        }};
        exp.run();
        List<Map<String, String>> rows = TestRun.rows(exp.getResultFile());
        // intro, trial a, intro again, then the list runs from a through d.
        assertEquals(List.of("", "a", "", "a", "b", "c", "d"), column(rows, "trials.word"));
        assertEquals("DURATION", rows.get(2).get("intro.endType"));
    }

    @Test
    void goingBackFromARootPageEntersTheListBeforeIt() throws Exception {
        ExperimentBuild exp = new ExperimentBuild("Back") {{
            UserList list = trials(this);
            list.add(shown("p", this, list));
            flow.addList(list);
            flow.addPage(shown("after", this, null));
        }};
        Flow flow = exp.flow;
        // Steps the flow without run() until the current object lies outside the list.
        do {
            flow.nextObject();
        } while (flow.inList);
        assertEquals("after", flow.getCurPage().getName());
        // Going back from the root page after the list lands on the list's page p, with a as the
        // current trial's word.
        flow.prevObject();
        assertEquals("p", flow.getCurPage().getName());
        assertEquals("a", flow.getCurPage().getParent().getCurTrialItem("word"));
    }
}
