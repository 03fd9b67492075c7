/*
 * Tests of UserList: each test builds an experiment, makes lists through list(), whose initFunc
 * runs a given step to fill the list, and hangs ShowPage pages on them, which add themselves to
 * their parent list. After run(), the result file is read back with TestRun.rows and each row is
 * checked against the list's columns and the texts the pages showed. The tests cover a shuffled
 * list read from a file, nested lists with option pages, and rows appended in code, shuffled with
 * no repeated kind, and ended early.
 */
package cyvavo.engine.controls;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UserListTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    interface Step<T> {
        void run(T t) throws Exception;
    }

    /**
     * A page showing one text for 50 ms; the step, if any, runs as it loads.
     */
    static class ShowPage extends Page {
        String text;
        Step<Page> step;

        /**
         * The parent must not be null, since the constructor adds the page to it; a page built
         * here always runs inside a list.
         */
        ShowPage(String name, ExperimentBuild experiment, UserList parent, String text, Step<Page> step) {
            super(name, experiment, parent);
            this.text = text;
            this.step = step;
            parent.add(this);
        }

        @Override
        public void load() throws Exception {
            TextControl textControl = new TextControl("text");
            textControl.setText(text);
            textControl.setWidth(0.5);
            textControl.setHeight(0.2);
            addControl(textControl);
            setDuration(50);
            // The step runs after the text control and duration are set, so it can read or change
            // the loaded page.
            if (step != null) {
                step.run(this);
            }
        }
    }

    static UserList list(String name, ExperimentBuild experiment, UserList parent, Step<UserList> init) {
        UserList list = new UserList(name, experiment, parent) {
            @Override
            public void initFunc() throws Exception {
                init.run(this);
            }
        };
        // Every list made here, nested ones too, is set as its own list parent.
        list.setListParent(list);
        return list;
    }

    @Test
    void randomListFromFileWithBomFillsTextAndRows() throws Exception {
        List<String> words = Arrays.asList("alpha", "bravo", "charlie", "delta", "echo", "foxtrot", "golf", "hotel");
        // The header carries a byte-order mark; the checks below read the column as "word", so
        // loading must strip the mark or every lookup would return null.
        TestRun.stimulus("bom.txt", "\uFEFFword\n" + String.join("\n", words) + "\n");
        ExperimentBuild experiment = new ExperimentBuild("RandomList");
        UserList trials = list("trials", experiment, null, l -> l.loadList("bom.txt"));
        trials.setRandomization(UserList.Randomization.RANDOM);
        new ShowPage("trial", experiment, trials, "<[word]>", null);
        experiment.flow.addList(trials);
        experiment.run();

        List<Map<String, String>> rows = TestRun.rows(experiment.getResultFile());
        assertEquals(8, rows.size());
        assertEquals("bom.txt", rows.get(0).get("trials.fileName"));
        List<String> shown = new ArrayList<>();
        for (Map<String, String> row : rows) {
            String word = row.get("trials.word");
            assertEquals("<" + word + ">", row.get("trials.trial.text.text"));
            // OrigIndex counts from 1, so the row holding "alpha" has OrigIndex 1 and maps back to
            // words.get(0).
            assertEquals(word, words.get(Integer.parseInt(row.get("trials.OrigIndex")) - 1));
            shown.add(word);
        }
        assertEquals(new HashSet<>(words), new HashSet<>(shown));
        // A shuffle keeps file order once in 8! = 40320 runs, so this check can fail by chance at
        // that rate.
        assertNotEquals(words, shown, "file order kept (1 in 8! by chance)");
    }

    @Test
    void nestedListShowsOptionPagesOnTheirOuterTrials() throws Exception {
        TestRun.stimulus("blocks.txt", "block\nA\nB\n");
        TestRun.stimulus("items.txt", "item\nx\ny\n");
        ExperimentBuild experiment = new ExperimentBuild("Nested");
        UserList blocks = list("blocks", experiment, null, l -> l.loadList("blocks.txt"));
        UserList items = list("items", experiment, blocks, l -> l.loadList("items.txt"));
        new ShowPage("intro", experiment, blocks, "[block]", null);
        blocks.add(items);
        new ShowPage("item", experiment, items, "[item]", null);
        new ShowPage("extra", experiment, items, "extra", null);
        // intro only on the first block, extra only on the second
        blocks.setOptionPages("[intro, 0, (0)]");
        items.setOptionPages("[extra, -1, (1)]");
        experiment.flow.addList(blocks);
        experiment.run();

        List<Map<String, String>> rows = TestRun.rows(experiment.getResultFile());
        // One intro row on block A plus two item rows in each of the two blocks gives 1 + 2 * 2 =
        // 5 rows.
        assertEquals(5, rows.size());
        assertEquals("A", rows.get(0).get("blocks.intro.text.text"));
        assertEquals("A", rows.get(0).get("blocks.block"));
        String[][] expected = {{"1", "x", ""}, {"1", "y", ""}, {"2", "x", "extra"}, {"2", "y", "extra"}};
        for (int i = 0; i < 4; i++) {
            Map<String, String> row = rows.get(i + 1);
            // Both list indexes count from 1: rows 1 to 4 have blocks.index 1, 1, 2, 2 and
            // items.index 1, 2, 1, 2.
            assertEquals(expected[i][0], row.get("blocks.index"));
            assertEquals(expected[i][1], row.get("blocks.items.item"));
            assertEquals(expected[i][1], row.get("blocks.items.item.text.text"));
            assertEquals(String.valueOf(i % 2 + 1), row.get("blocks.items.index"));
            assertEquals(expected[i][2], row.get("blocks.items.extra.text.text"));
        }
    }

    @Test
    void appendedRowsRandomizedWithoutRepeatsEndWhenAsked() throws Exception {
        ExperimentBuild experiment = new ExperimentBuild("Appended");
        UserList trials = list("trials", experiment, null, l -> {
            for (int i = 0; i < 9; i++) {
                // Nine rows with kinds k0, k1, k2, three of each, so no repeated kind in a row is
                // possible.
                l.appendRow("[word:w" + i + "][kind:k" + i % 3 + "]");
            }
            l.randomizeNoConsecutives(1, "kind");
        });
        new ShowPage("trial", experiment, trials, "[word]", page -> {
            // The trial index counts from 0, so the list ends on its fourth trial; that trial
            // still writes its row, which gives the 4 rows checked below.
            if (page.getCurTrialIndex() == 3) {
                page.getParent().endList();
            }
        });
        experiment.flow.addList(trials);
        experiment.run();

        // The table holds the rows in their shuffled order, with the word in column 0 and the kind
        // in column 1, as appendRow got them.
        List<List<String>> table = trials.getList().getList();
        assertEquals(9, table.size());
        for (int i = 1; i < 9; i++) {
            assertNotEquals(table.get(i - 1).get(1), table.get(i).get(1), "kinds " + table);
        }
        List<Map<String, String>> rows = TestRun.rows(experiment.getResultFile());
        assertEquals(4, rows.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(table.get(i).get(0), rows.get(i).get("trials.word"));
            assertEquals(table.get(i).get(1), rows.get(i).get("trials.kind"));
        }
    }
}
