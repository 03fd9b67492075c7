package cyvavo.engine.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.*;

import cyvavo.engine.Events;
import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.Timing;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextInputControlsTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    static TextInputControl input(String name) {
        TextInputControl input = new TextInputControl(name);
        input.setFont("Arial", Font.PLAIN, 24);
        input.setQuestionFont(new Font("Arial", Font.PLAIN, 24));
        input.setX(0.5);
        input.setY(0.2);
        input.setWidth(0.6);
        return input;
    }

    static Map<String, String> run(Page page) throws Exception {
        ExperimentBuild exp = page.getExperiment();
        exp.flow.addPage(page);
        exp.run();
        return TestRun.rows(exp.getResultFile()).get(0);
    }

    // Typed keys reach the input through the page's key list; backspace takes the last letter
    // back, and the end key (Escape) ends the page.
    @Test
    void typedTextWithBackspaceEndsOnTheEndKey() throws Exception {
        Map<String, String> row = run(new Page("p1", new ExperimentBuild("TextInput"), null) {
            public void load() throws Exception {
                TextInputControl input = input("input");
                input.setQuestion("Your answer?");
                addControl(input);
                setKeyboard("abcd{BACKSPACE}{ESCAPE}");
                setKeyboardCanEndPage(false);
                setDuration(10000);
            }

            public void vSyncFunc() {
                int[] keys = {GLFW_KEY_A, GLFW_KEY_B, GLFW_KEY_C, GLFW_KEY_BACKSPACE, GLFW_KEY_D, GLFW_KEY_ESCAPE};
                for (int i = 0; i < keys.length; i++) {
                    Timing.sleepStuffKey(keys[i], 200 + 100 * i, events);
                }
            }
        });
        assertEquals("abd", row.get("p1.input.textInput"));
        assertEquals("abc{BACKSPACE}d{ESCAPE}", row.get("p1.input.textInputFull"));
        assertTrue(row.get("p1.input.textInputRT").matches("a\\[\\d+]b\\[\\d+]c\\[\\d+]\\{BACKSPACE}\\[\\d+]d\\[\\d+]"), row.get("p1.input.textInputRT"));
    }

    interface Layout {
        void load(VirtualKeyboardControl keyboard) throws Exception;
    }

    // A page with an input, a keyboard laid out by the given step and bound to it, and a submit
    // button: the keys and the button are clicked in the given order. The page hands the clicks
    // to the keyboard in its frameFunc, as an experiment does.
    static Map<String, String> clickKeys(String experiment, Layout layout, String... clicks) throws Exception {
        return run(new Page("p1", new ExperimentBuild(experiment), null) {
            VirtualKeyboardControl keyboard;
            ButtonControl submit;

            public void load() throws Exception {
                TextInputControl input = input("input");
                keyboard = new VirtualKeyboardControl("keyboard");
                layout.load(keyboard);
                keyboard.bindText(input);
                submit = new ButtonControl("submit");
                submit.setText("OK");
                submit.setY(0.9);
                keyboard.bindSubmit(submit);
                addControl(input);
                addControl(keyboard);
                addControl(submit);
                setMouseDownEnabled(true);
                setMouseCanEndPage(false);
                setDuration(10000);
            }

            public void frameFunc() throws Exception {
                keyboard.frame(getEvents());
            }

            RectangleD key(String name) {
                return keyboard.getButtonList().stream().filter(b -> b.getName().equals(name)).findFirst().get().rect;
            }

            public void vSyncFunc() {
                new Thread(() -> {
                    for (String name : clicks) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ex) {
                            return;
                        }
                        RectangleD r = name.equals("submit") ? submit.rect : key(name);
                        Events.appendMouseButton(r.x + r.width / 2, r.y + r.height / 2, GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS, 0);
                    }
                }).start();
            }
        });
    }

    // Clicks on the keys of a layout read from stimuli/ type into the bound input, one with no
    // question (a shift key for one letter, backspace, space); its submit button ends the page.
    @Test
    void virtualKeyboardTypesIntoItsInputAndSubmits() throws Exception {
        TestRun.stimulus("keyboard.json", "{\"rows\": ["
                + "{\"offsetX\": 0, \"buttons\": [{\"text1\": \"a\", \"code1\": \"a\", \"text2\": \"A\", \"code2\": \"A\"},"
                + " {\"text1\": \"b\", \"code1\": \"b\", \"text2\": \"B\", \"code2\": \"B\"}, {\"text1\": \"LShift\", \"code1\": \"{LEFTSHIFT}\"},"
                + " {\"text1\": \"RShift\", \"code1\": \"{RIGHTSHIFT}\"}]},"
                + "{\"offsetX\": 0.5, \"buttons\": [{\"text1\": \"Space\", \"code1\": \"{SPACE}\"}, {\"text1\": \"Back\", \"code1\": \"{BACKSPACE}\"}]}]}");
        Map<String, String> row = clickKeys("VirtualKeyboard", keyboard -> {
            keyboard.setButtonFont("Arial", Font.PLAIN, 20);
            keyboard.setY(0.4);
            keyboard.load("keyboard.json");
        }, "a", "LShift", "b", "Back", "Space", "a", "submit");
        assertEquals("a a", row.get("p1.input.textInput"));
        assertEquals("aB{BACKSPACE} a", row.get("p1.input.textInputFull"));
        assertEquals("MOUSECLICKED", row.get("p1.endType"));
        assertEquals("submit", row.get("p1.selected"));
    }

    // Two inputs, the first with an active border colour: a click selects an input, and keys go
    // to it. The first gets its black border back once the second is selected.
    @Test
    void activeBorderColourGoesBackWhenAnotherInputIsSelected() throws Exception {
        var page = new Page("p1", new ExperimentBuild("ActiveBorder"), null) {
            TextInputControl a, b;

            public void load() throws Exception {
                a = input("a");
                a.setActiveBorderColor(Color.RED);
                b = input("b");
                b.setY(0.6);
                for (TextInputControl input : new TextInputControl[]{a, b}) {
                    input.setValidClick(true);
                    addControl(input);
                }
                setValidClicksOnly(true);
                setMouseDownEnabled(true);
                setMouseCanEndPage(false);
                setKeyboard("xy{ESCAPE}");
                setKeyboardCanEndPage(false);
                setDuration(10000);
            }

            public void vSyncFunc() {
                new Thread(() -> {
                    try {
                        for (Object step : new Object[]{a, GLFW_KEY_X, b, GLFW_KEY_Y, GLFW_KEY_ESCAPE}) {
                            Thread.sleep(200);
                            if (step instanceof TextInputControl input) {
                                Events.appendMouseButton(input.rect.x + input.rect.width / 2, input.rect.y + input.rect.height / 2, GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS, 0);
                            } else {
                                events.stuffKey((Integer) step);
                            }
                        }
                    } catch (InterruptedException ex) {
                    }
                }).start();
            }
        };
        Map<String, String> row = run(page);
        assertEquals("x", row.get("p1.a.textInput"));
        assertEquals("y", row.get("p1.b.textInput"));
        assertEquals(Color.BLACK, page.a.borderColor);
    }

    // A keyboard switched to a second layout, which has a left shift key only: the first layout's
    // keys are gone from under the second's, and shift gives one capital letter. A refused font
    // leaves the keys' font.
    @Test
    void keyboardSwitchedToALayoutWithOneShiftKey() throws Exception {
        TestRun.stimulus("first.json", "{\"rows\": [{\"offsetX\": 0, \"buttons\": [{\"text1\": \"x\", \"code1\": \"x\"}]}]}");
        TestRun.stimulus("second.json", "{\"rows\": [{\"offsetX\": 0, \"buttons\": [{\"text1\": \"b\", \"code1\": \"b\", \"text2\": \"B\", \"code2\": \"B\"},"
                + " {\"text1\": \"LShift\", \"code1\": \"{LEFTSHIFT}\"}]}]}");
        Map<String, String> row = clickKeys("KeyboardLayouts", keyboard -> {
            keyboard.setButtonFont("Arial", Font.PLAIN, 20);
            assertThrows(Exception.class, () -> keyboard.setButtonFont("Missing", Font.PLAIN, 20));
            keyboard.setXAlign(BaseControl.XAlign.LEFT);
            keyboard.setY(0.4);
            keyboard.load("first.json");
            keyboard.load("second.json");
        }, "LShift", "b", "b", "submit");
        assertEquals("Bb", row.get("p1.input.textInput"));
        assertEquals("MOUSECLICKED", row.get("p1.endType"));
    }
}
