/*
 * Tests for the table and randomization utilities and a few helpers. The randomizers are checked
 * by property (every item once, no forbidden neighbours, every index moved), and random cases are
 * repeated twenty times because one lucky draw could pass. The Table tests cover column edits,
 * saving, ragged rows and random pair blocks. Other tests cover the Matrix ordering and min/max,
 * instruction-file parsing, right-to-left line reversal and that a delayed page end leaves no
 * non-daemon thread running.
 */
package cyvavo.engine.utils;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.Results;
import cyvavo.engine.TestRun;
import cyvavo.engine.controls.Page;
import cyvavo.engine.utils.randomize.LatinSquared;
import cyvavo.engine.utils.randomize.NoConsecutiveRec;
import cyvavo.engine.utils.randomize.Permutations;
import cyvavo.engine.utils.randomize.RandomizeNoConsecutives2;
import cyvavo.engine.utils.randomize.ShuffleUniqueIndex;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UtilsTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    /**
     * Fails on any duplicate and then returns the set, so set equality with all four labels proves
     * each appears exactly once.
     */
    static Set<String> items(List<String> cells) {
        assertEquals(cells.size(), new HashSet<>(cells).size(), "repeated item in " + cells);
        return new HashSet<>(cells);
    }

    @Test
    void latinSquareHoldsEveryItemOncePerRowAndColumn() throws Exception {
        // In the square built with both flags false, row index 1 is 2,3,4,1. Columns are named L1
        // to L4.
        assertEquals(Arrays.asList("2", "3", "4", "1"), LatinSquared.createTable(1, 4, false, false, -1).getRow(1));
        Set<String> all = new HashSet<>(Arrays.asList("1", "2", "3", "4"));
        // Two differently built squares must both be Latin: four rows, each row and each column
        // holding 1 to 4 once.
        for (Table square : new Table[]{LatinSquared.createTable(1, 4, true, true, -1), LatinSquared.createTable(1, 4, false, true, 5)}) {
            assertEquals(4, square.getRowCount());
            for (int i = 0; i < 4; i++) {
                assertEquals(all, items(square.getRow(i)));
                assertEquals(all, items(square.getColumn("L" + (i + 1))));
            }
        }
    }

    @Test
    void permutationsByIndexAreAllDistinct() throws Exception {
        Set<String> seen = new HashSet<>();
        // 4! = 24 indexes, 0 to 23. Sorting each result back to 0..3 proves it is a permutation,
        // and getInversePermutation must turn getPermutation(4, i) back into i.
        for (int i = 0; i < 24; i++) {
            int[] perm = Permutations.getPermutationByIndex(i, new int[]{0, 1, 2, 3});
            assertEquals("[0, 1, 2, 3]", Arrays.toString(Arrays.stream(perm).sorted().toArray()));
            seen.add(Arrays.toString(perm));
            assertEquals(i, Permutations.getInversePermutation(Permutations.getPermutation(4, i)));
        }
        assertEquals(24, seen.size());
        // Index 0 of a string gives the string unchanged.
        assertEquals("abc", Permutations.getPermutationByIndex(0, "abc"));
        // 24 is one past the last index and must throw.
        assertThrows(Exception.class, () -> Permutations.getPermutationByIndex(24, new int[]{0, 1, 2, 3}));
        // Choosing 2 of 5 gives C(5,2) = 10 pairs, all distinct.
        List<int[]> pairs = Permutations.createCombinations(5, 2);
        assertEquals(10, pairs.size());
        assertEquals(10, pairs.stream().map(Arrays::toString).distinct().count());
    }

    @Test
    void shuffleUniqueIndexMovesEveryIndex() {
        for (ShuffleUniqueIndex.RandType type : ShuffleUniqueIndex.RandType.values()) {
            // For every shuffle type the result is a rearrangement of 0..5 in which no index stays
            // at its own position.
            int[] result = Tools.shuffleUniqueIndex(6, type);
            assertEquals("[0, 1, 2, 3, 4, 5]", Arrays.toString(Arrays.stream(result).sorted().toArray()));
            for (int i = 0; i < 6; i++) {
                assertNotEquals(i, result[i], type + " " + Arrays.toString(result));
            }
            // one index has nowhere else to go
            assertEquals(0, Tools.shuffleUniqueIndex(1, type).length, type.toString());
        }
    }

    @Test
    void randomizeNoConsecutivesKeepsEqualValuesApart() throws Exception {
        // Three each of a, b and c with a run limit of 1, so no two neighbours may be equal.
        List<String> list = new ArrayList<>(Arrays.asList("a", "a", "a", "b", "b", "b", "c", "c", "c"));
        List<String> result = Tools.randomizeNoConsecutives(list, 1);
        assertEquals(9, result.size());
        for (int i = 1; i < 9; i++) {
            assertNotEquals(result.get(i - 1), result.get(i), result.toString());
        }
        // the table's own form checks the last pair too: a, a, b can only become a, b, a
        for (int i = 0; i < 20; i++) {
            Table table = new Table();
            table.load(Arrays.asList("kind", "a", "a", "b"));
            table.randomizeNoConsecutives(1, new String[]{"kind"});
            assertEquals(Arrays.asList("a", "b", "a"), table.getColumn("kind"));
        }
        // two columns at once: no kind twice in a row, no side three times in a row
        Table table = new Table();
        table.load(Arrays.asList("kind\tside", "a\tl", "a\tl", "b\tl", "b\tl", "c\tr", "c\tr"));
        // Each number is the longest run allowed for that value, as the checks below show: kind
        // values may not repeat, while a side may appear twice but not three times in a row.
        ArrayList<NoConsecutiveRec> recs = new ArrayList<>(Arrays.asList(
                new NoConsecutiveRec("kind", new HashMap<>(Map.of("a", 1, "b", 1, "c", 1))),
                new NoConsecutiveRec("side", new HashMap<>(Map.of("l", 2, "r", 2)))));
        List<List<String>> rows = new RandomizeNoConsecutives2(table, recs).findSequence();
        // the named column is checked, not the first one
        for (int i = 0; i < 20; i++) {
            Table named = new Table();
            named.load(Arrays.asList("id\tkind", "1\ta", "2\ta", "3\tb", "4\tb"));
            // The kind column is column 1 here, so the check compares get(1) and would miss a
            // solver that looked at column 0.
            List<List<String>> seq = new RandomizeNoConsecutives2(named, "kind", 1).findSequence();
            for (int k = 1; k < 4; k++) {
                assertNotEquals(seq.get(k - 1).get(1), seq.get(k).get(1), seq.toString());
            }
        }
        assertEquals(6, rows.size());
        for (int i = 1; i < 6; i++) {
            assertNotEquals(rows.get(i - 1).get(0), rows.get(i).get(0), rows.toString());
            if (i > 1) {
                // Fails only when the same side appears in three consecutive rows.
                assertFalse(rows.get(i - 2).get(1).equals(rows.get(i).get(1)) && rows.get(i - 1).get(1).equals(rows.get(i).get(1)), rows.toString());
            }
        }
    }

    @Test
    void raggedRowsAreRandomizedLikeOthers() throws Exception {
        // a data line with one cell more than the headers, as a trailing tab gives
        for (int i = 0; i < 20; i++) {
            Table table = new Table();
            // The trailing tab gives the first data line one more cell than the header. Both
            // overloads must still produce the single valid order a, b, a.
            table.load(Arrays.asList("kind", "a\t", "a", "b"));
            table.randomizeNoConsecutives(1, new String[]{"kind"});
            assertEquals(Arrays.asList("a", "b", "a"), table.getColumn("kind"));
            table.randomizeNoConsecutives("kind", 1);
            assertEquals(Arrays.asList("a", "b", "a"), table.getColumn("kind"));
        }
    }

    @Test
    void columnChangesKeepCellsUnderTheirHeaders() throws Exception {
        Table table = new Table();
        table.load(Arrays.asList("a\tb", "1\t2"));
        // The merge drops header b and leaves a column named c. The later row 1,2,4 shows c holds
        // b's former cell 2.
        table.mergeColumns("c", "b");
        assertEquals(Arrays.asList("a", "c"), table.getHeaders());
        Table other = new Table();
        other.load(Arrays.asList("a\td", "1\t4"));
        // Appends other's column d, so its cell 4 joins row 0.
        table.concatColumns(other);
        assertEquals(Arrays.asList("a", "c", "d"), table.getHeaders());
        assertEquals(Arrays.asList("1", "2", "4"), table.getRow(0));
        Table kept = new Table();
        kept.load(Arrays.asList("a\td", "1\t4", "5\t6"));
        // Afterwards the table has kept's headers a, d and only the row 1, 4; kept's row 5, 6 is
        // not present.
        table.distinct(kept);
        assertEquals(Arrays.asList("a", "d"), table.getHeaders());
        assertEquals(Arrays.asList(Arrays.asList("1", "4")), table.getTable());
        // two empty header cells: the second one goes
        Table blanks = new Table();
        // Headers are "", x, "", y. Removing column 2 drops the second empty header, so the name
        // "" resolves to the first column and its cell 1.
        blanks.load(Arrays.asList("\tx\t\ty", "1\t2\t3\t4"));
        blanks.removeColumn(2);
        assertEquals("1", blanks.getItem(0, ""));
        assertEquals(Arrays.asList("", "x", "y"), blanks.getHeaders());
    }

    @Test
    void tableSavedUnderBareNameInCustomMode() throws Exception {
        // Results.fileName is static and shared across tests, so it is restored in finally even
        // when an assertion fails.
        String fileName = Results.fileName;
        Results.fileName = "";
        try {
            Table table = new Table();
            table.load(Arrays.asList("a", "1"));
            // Deleting first ensures the lines read back come from this save. Each saved cell is
            // followed by a tab.
            Files.deleteIfExists(Paths.get("bare.txt"));
            table.save("bare.txt", Table.RelativePath.CUSTOM);
            assertEquals(Arrays.asList("a\t", "1\t"), Files.readAllLines(Paths.get("bare.txt")));
        } finally {
            Results.fileName = fileName;
        }
    }

    @Test
    void randomPairsEndWhenNoFurtherBlockExists() throws Exception {
        // three positions have two cycles, which cross each other
        assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> assertThrows(Exception.class, () -> Table.getRandomPairsFromArray(3, 1000, 2)));
        // Six positions allow two blocks. No position may map to the same partner in both blocks.
        List<Map<Integer, Integer>> blocks = Table.getRandomPairsFromArray(6, 1000, 2);
        assertEquals(2, blocks.size());
        for (int i = 0; i < 6; i++) {
            assertNotEquals(blocks.get(0).get(i), blocks.get(1).get(i));
        }
    }

    @Test
    void pageEndedLaterLeavesNoThreadBehind() throws Exception {
        Page page = new Page("p", new ExperimentBuild("AsyncEnd") {}, null);
        // A snapshot of the live threads taken before the call, so only threads started afterwards
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Tools.asyncSleepEndPage(page, 10);
        long end = System.currentTimeMillis() + 5000;
        Set<Thread> left;
        do {
            Thread.sleep(50);
            left = new HashSet<>(Thread.getAllStackTraces().keySet());
            left.removeAll(before);
            // Daemon threads are ignored; the loop waits up to five seconds for the new non-daemon
            // threads to finish.
            left.removeIf(Thread::isDaemon);
        } while (!left.isEmpty() && System.currentTimeMillis() < end);
        assertEquals(Page.Status.ENDED, page.status);
        assertEquals(Set.of(), left);
    }

    @Test
    void balancedConditionsStayBalancedWhenShuffled() {
        // Twelve slots over three conditions gives four of each. Shuffling must keep those counts.
        int[] conditions = Tools.randomizeArray(Tools.fillArrayBalanced(12, 3));
        assertEquals("[1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3]", Arrays.toString(Arrays.stream(conditions).sorted().toArray()));
        Set<Integer> drawn = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            // With 200 draws, both bounds 1 and 3 must appear, which shows the range includes both
            // ends.
            drawn.add(Tools.getRandomNumber(1, 3));
        }
        assertEquals(Set.of(1, 2, 3), drawn);
    }

    @Test
    void instructionFileGivesTextPerTag() throws Exception {
        // Text sits between <!Name> and <!/Name> markers. The escaped \n inside the Intro text
        // must come back as a real line break.
        TestRun.stimulus("instr.txt", "<!Intro>\nHello\\nthere\n<!/Intro>\n<!Bye>\nSee you\n<!/Bye>\n");
        assertEquals(Map.of("Intro", "Hello\nthere", "Bye", "See you"), Tools.loadInstr("instr.txt"));
    }

    @Test
    void matrixFromTablePicksRowsByValue() throws Exception {
        Table table = new Table();
        // The x column holds 3, 1, 2. Sorting it by index gives the order 1, 2, 0, and taking rows
        // in that order puts y as 10, 20, 30.
        table.load(Arrays.asList("x\ty", "3\t30", "1\t10", "2\t20"));
        Matrix matrix = new Matrix();
        matrix.load(table);
        Integer[] order = Matrix.sortVectorByIndices(matrix.getVector(0));
        assertArrayEquals(new Integer[]{1, 2, 0}, order);
        Matrix sorted = matrix.getRowsWithIndex(order);
        assertArrayEquals(new double[]{10, 20, 30}, sorted.getVector(1));
        // Over rows 0 and 2, column 1 holds 30 and 20, so the minimum is 20. A null row list means
        // all rows, whose maximum is 30.
        assertEquals(20, Matrix.min(matrix, new Integer[]{0, 2}, 1));
        assertEquals(30, Matrix.max(matrix, null, 1));
    }

    @Test
    void rtlReversesEachLineInPlace() throws Exception {
        // Each line is reversed on its own, and the line break stays where it was.
        assertEquals("cba\nfed", RTL.convertStr("abc\ndef"));
    }
}
