/*
 * Tests for the user-data dialog shown at the start of an experiment run. The test thread calls
 * exp.run(), which blocks on the dialog. Meanwhile a task from drive finds the dialog by its
 * title, fills its Swing controls on the event thread and presses its buttons. One test enters an
 * age above its maximum, expects an Error dialog while the form stays open, then corrects the age
 * and checks the result row and the result file name. The other test cancels and checks that no
 * page ran and no result file exists.
 */
package cyvavo.engine.userdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.controls.Page;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserDataDialogTest {

    /**
     * Five records, one per control kind. The three text-like ones (subject, age, ratio) are
     * reached below as text fields 0, 1 and 2 in that order. Age allows 1 to 99, so 150 is out of
     * range and 42 is accepted.
     */
    static final String RECORDS = "[Type=String;Variable=subject;Question=Subject]"
            + "[Type=Integer;Variable=age;Question=Age;Min=1;Max=99;DefaultValue=]"
            + "[Type=Double;Variable=ratio;Question=Ratio;Min=0;Max=1;DefaultValue=]"
            + "[Type=DropDown;Variable=hand;Question=Hand;Items=left,right;DefaultIndex=0]"
            + "[Type=CheckBox;Variable=consent;Question=Consent;DefaultIsSelected=0]";

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    /**
     * Depth-first search that includes c itself and visits a parent before its children, so
     * results follow component tree order; the tests rely on this order when they index fields.
     */
    static <T extends Component> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, and matches only a showing dialog with
     * exactly this title.
     */
    static Dialog showing(String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
                    return (Dialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Queued with invokeLater, so it returns before the click happens. If no button has this text,
     * orElseThrow fails on the event thread, not in the caller.
     */
    static void click(Dialog dialog, String text) {
        SwingUtilities.invokeLater(() -> find(dialog, JButton.class).stream()
                .filter(b -> b.getText().equals(text)).findFirst().orElseThrow().doClick());
    }

    /**
     * Runs the dialog's user on another thread while run() blocks in the dialog; on a failure it
     * hides the dialogs, so that run() returns and get() reports the failure.
     */
    static <T> Future<T> drive(Callable<T> user) {
        // The user runs on the common pool. A failure comes back wrapped, so get() throws it as an
        // ExecutionException.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return user.call();
            } catch (Throwable ex) {
                // Every window is hidden, not just the expected dialog, because the failure may
                // come before that dialog was found.
                SwingUtilities.invokeLater(() -> List.of(Window.getWindows()).forEach(w -> w.setVisible(false)));
                throw new RuntimeException(ex);
            }
        });
    }

    /**
     * A build with the five user-data questions and one page whose load sets shown. The shown flag
     * tells whether the run got past the dialog to any page.
     */
    static class Shown extends ExperimentBuild {
        boolean shown;

        Shown(String name) throws Exception {
            super(name);
            setUserData(RECORDS);
            flow.addPage(new Page("p", this, null) {
                public void load() {
                    setDuration(30);
                    shown = true;
                }
            });
        }
    }

    @Test
    void submittedAnswersGoIntoTheResultsAndAnAnswerOutOfRangeIsRefused() throws Exception {
        Shown exp = new Shown("UserData");
        Future<String> driver = drive(() -> {
            Dialog dialog = showing("User data");
            List<JTextField> fields = find(dialog, JTextField.class);
            // invokeAndWait ensures the fields are set on the event thread before Submit is
            // queued.
            SwingUtilities.invokeAndWait(() -> {
                fields.get(0).setText("S7");
                fields.get(1).setText("150");
                fields.get(2).setText("0.5");
                // Index 2 is the entry the result must record as "right".
                find(dialog, JComboBox.class).get(0).setSelectedIndex(2);
                find(dialog, JCheckBox.class).get(0).setSelected(true);
            });
            // With age 150 above Max=99, Submit raises the Error dialog instead of closing the
            // form.
            click(dialog, "Submit");
            Dialog error = showing("Error");
            String message = String.valueOf(find(error, JOptionPane.class).get(0).getMessage());
            // The first button inside the error dialog is its option pane's button, which closes
            // it.
            SwingUtilities.invokeLater(() -> find(error, AbstractButton.class).get(0).doClick());
            while (error.isShowing()) {
                Thread.sleep(20);
            }
            // Extra pause so the form settles after the error closes; its still showing proves the
            // refused answer did not end the dialog.
            Thread.sleep(100);
            assertTrue(dialog.isShowing());
            SwingUtilities.invokeAndWait(() -> fields.get(1).setText("42"));
            click(dialog, "Submit");
            return message;
        });
        // Blocks until the dialog is submitted and the page has run.
        exp.run();
        // driver.get() also rethrows any failure raised inside the driver.
        assertTrue(driver.get().contains("Value exceeds maximum value: age"), driver.get());
        Map<String, String> row = TestRun.rows(exp.getResultFile()).get(0);
        // A selected check box is recorded as "1"; text values keep the exact text typed.
        assertEquals(List.of("S7", "42", "0.5", "right", "1"),
                List.of(row.get("subject"), row.get("age"), row.get("ratio"), row.get("hand"), row.get("consent")));
        // The result file name starts with the build name and the subject answer.
        assertTrue(exp.getResultFile().getName().startsWith("UserData_S7_"));
    }

    @Test
    void cancelEndsTheRunBeforeAnyPage() throws Exception {
        Shown exp = new Shown("UserDataCancel");
        Future<String> driver = drive(() -> {
            click(showing("User data"), "Cancel");
            return null;
        });
        exp.run();
        // Waiting on the driver makes a failed or unfinished click fail the test.
        driver.get();
        // Neither a page load nor a result file follows a cancel.
        assertFalse(exp.shown);
        assertNull(exp.getResultFile());
    }
}
