/*
 * Checks the Saving dialog and the Output window around a run, and that a run with -Ddebug=true
 * writes a timing trace and exits. Written reads the Saving dialog's label from inside
 * getSelectedResultHeaders, which is asked for while the results are written. main is a separate
 * program: the last test starts it in a child JVM, where a daemon thread presses the User data
 * dialog's button.
 */
package cyvavo.engine.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.controls.Page;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OutputTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    /**
     * Gives the first showing Frame whose title matches exactly, or an empty Optional when none is
     * showing.
     */
    static Optional<Frame> showing(String title) {
        return Stream.of(Frame.getFrames()).filter(f -> f.isShowing() && f.getTitle().equals(title)).findFirst();
    }

    /**
     * Searches depth-first, a parent before its children and children in component order; returns
     * null when no component of the type is found.
     */
    static <T> T first(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = first(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static class Written extends ExperimentBuild {
        /**
         * Stays null when the Saving dialog was not showing at the time of the check.
         */
        String waitText;

        Written(String name) throws Exception {
            super(name);
            flow.addPage(new Page("p", this, null) {
                public void load() {
                    setDuration(30);
                    Output.writeLine("written by p");
                }
            });
        }

        // asked for while the results are written, so the wait dialog shows then
        public List<String> getSelectedResultHeaders() {
            waitText = showing("Saving").map(f -> first(f, JLabel.class).getText()).orElse(null);
            return null;
        }
    }

    @Test
    void theWaitDialogShowsWhileSavingAndTheOutputWindowShowsTheTextAfterTheRun() throws Exception {
        // Output is cleared before and after the test, so lines from other runs do not enter the
        // expected text.
        Output.clear();
        Written exp = new Written("Output");
        exp.run();
        assertEquals("Saving results...", exp.waitText);
        // The Saving dialog must be gone once run() returns.
        assertFalse(showing("Saving").isPresent());
        Frame window = showing("Output window").orElseThrow();
        assertEquals("written by p\n", first(window, JTextArea.class).getText());
        // Disposed on the event thread, so the window does not stay open for later tests.
        SwingUtilities.invokeAndWait(window::dispose);
        Output.clear();
    }

    /**
     * A run started with -Ddebug=true, as a user would start it; its user data is submitted as
     * given, and the program must then end by itself.
     */
    public static void main(String[] args) throws Exception {
        // Spins until the User data dialog shows, then clicks its first button on the event thread
        // and stops. The thread is a daemon, so it cannot keep the child JVM alive.
        Thread submit = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof Dialog && "User data".equals(((Dialog) w).getTitle())) {
                        SwingUtilities.invokeLater(() -> first(w, JButton.class).doClick());
                        return;
                    }
                }
                Thread.onSpinWait();
            }
        });
        submit.setDaemon(true);
        submit.start();
        new ExperimentBuild("Debug") {{
            // Asks one String question, subject, with default D1, which the click submits
            // unchanged.
            setUserData("[Type=String;Variable=subject;Question=Subject;DefaultValue=D1]");
            flow.addPage(new Page("p", this, null) {
                public void load() {
                    setDuration(30);
                }
            });
        }}.run();
    }

    @Test
    void aRunWithDebugOnWritesTheTimingTraceToResultsDebugTxtAndEnds() throws Exception {
        Path log = Paths.get("results/debug.txt");
        Files.deleteIfExists(log);
        // Uses Surefire's test class path when it is set, else this JVM's class path, so the child
        // finds both the engine and this class.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process child = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Ddebug=true", "-cp", classPath, OutputTest.class.getName()).inheritIO().start();
        // Waits at most 60 s. destroyForcibly then stops a child that hung, and ended is false for
        // it.
        boolean ended = child.waitFor(60, TimeUnit.SECONDS);
        child.destroyForcibly();
        assertTrue(ended, "the program did not end");
        assertEquals(0, child.exitValue());
        String trace = Files.readString(log);
        // Both event names must appear in the trace, each followed by a tab.
        assertTrue(trace.contains("start_page\t") && trace.contains("swap_after_SYNC\t"), trace);
    }
}
