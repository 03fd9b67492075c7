/*
 * Runs one-page experiments to check how Results names and fills the result file: the file
 * extension and its delimiter, when rows are written under each saving option, a chosen subset of
 * header columns, and values holding commas. Results.setResultExtension changes a static setting,
 * so the first test restores the tab-delimited default that TestRun.rows and the other tests rely
 * on.
 */
package cyvavo.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvavo.engine.controls.Code;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.TextControl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ResultsTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    /**
     * Root page that ends by its duration of 50, so its endType is DURATION.
     */
    static Page shown(ExperimentBuild exp, String name) {
        return new Page(name, exp, null) {
            public void load() {
                setDuration(50);
            }
        };
    }

    @Test
    void eachExtensionNamesTheFileAndSetsTheDelimiter() throws Exception {
        try {
            for (Results.Extension ext : Results.Extension.values()) {
                Results.setResultExtension(ext);
                ExperimentBuild exp = new ExperimentBuild("Ext" + ext) {{
                    flow.addPage(shown(this, "p"));
                }};
                exp.run();
                String header = Files.readAllLines(exp.getResultFile().toPath()).get(0);
                // Extensions whose names end in TAB are expected to be tab-delimited and all
                // others comma-delimited; the header must hold the endType column followed by that
                // delimiter.
                String delimiter = ext.name().endsWith("TAB") ? "\t" : ",";
                assertTrue(exp.getResultFile().getName().endsWith(exp.results.getExt()), ext.name());
                assertTrue(header.contains("p.endType" + delimiter), ext.name());
            }
        } finally {
            Results.setResultExtension(Results.Extension.EDR_TAB);
        }
    }

    @Test
    void endOnlyAndOnTheFlyWriteEveryPageAndSaveNowWritesWhatRan() throws Exception {
        for (Results.SavingOptions saving : Results.SavingOptions.values()) {
            List<Map<String, String>> early = new ArrayList<>();
            ExperimentBuild exp = new ExperimentBuild("Saving" + saving) {{
                // Replaces the experiment's Results with one using this saving option, before any
                // page runs.
                results = new Results(this, "Saving" + saving, saving);
                setSubject(3);
                flow.addPage(shown(this, "p1"));
                // Code step that forces a save mid-run and reads the file at that moment; the
                // inner initializer makes it its own page parent.
                flow.addCode(new Code("save", this, null) {{ setPageParent(this); }
                    public void load() throws Exception {
                        experiment.saveNow();
                        early.addAll(TestRun.rows(experiment.getResultFile()));
                    }
                });
                flow.addPage(shown(this, "p2"));
            }};
            exp.run();
            // Under every option, saveNow leaves exactly p1's row in the file.
            assertEquals(1, early.size(), saving.name());
            assertEquals("DURATION", early.get(0).get("p1.endType"), saving.name());
            List<Map<String, String>> rows = TestRun.rows(exp.getResultFile());
            // Three rows at the end, the last carrying p2's endType and the subject number.
            assertEquals(3, rows.size(), saving.name());
            assertEquals("DURATION", rows.get(2).get("p2.endType"), saving.name());
            assertEquals("3", rows.get(2).get("subject"), saving.name());
            // The file name starts with the experiment name and the subject, each followed by an
            // underscore.
            assertTrue(exp.getResultFile().getName().startsWith("Saving" + saving + "_3_"), saving.name());
        }
    }

    @Test
    void selectedResultHeadersKeepOnlyTheirColumns() throws Exception {
        ExperimentBuild exp = new ExperimentBuild("Selected") {{
            // Only these two columns are kept, in this order, and the header line ends with a tab.
            selectedResultHeaders = List.of("p.endType", "p.rt");
            flow.addPage(shown(this, "p"));
        }};
        exp.run();
        assertEquals("p.endType\tp.rt\t", Files.readAllLines(exp.getResultFile().toPath()).get(0));
    }

    @Test
    void valuesWithCommasComeThroughTheTempFile() throws Exception {
        ExperimentBuild exp = new ExperimentBuild("Commas") {{
            flow.addPage(new Page("p", this, null) {
                public void load() {
                    TextControl text = new TextControl("text");
                    // Commas and spaces in a value must reach the tab-delimited file unsplit.
                    text.setText("a, b,c");
                    addControl(text);
                    setDuration(50);
                }
            });
        }};
        exp.run();
        assertEquals("a, b,c", TestRun.rows(exp.getResultFile()).get(0).get("p.text.text"));
    }
}
