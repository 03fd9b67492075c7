/*
 * Runs pages with graphics, slider, VAS, text input and text AOI controls and checks what they
 * draw and record. Shapes and slider side texts are checked on a screen shot by counting pixels of
 * one colour in rects. Slider and VAS input comes from a thread started in vSyncFunc that appends
 * mouse events and then stuffs SPACE, the page's end key. Each page's frameFunc polls
 * checkSelection and invalidates the page when it returns true, and the recorded columns are read
 * from the result file.
 */
package cyvavo.engine.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static cyvavo.engine.controls.TextControlsTest.count;
import static cyvavo.engine.controls.TextControlsTest.near;
import static org.lwjgl.glfw.GLFW.*;

import cyvavo.engine.Events;
import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GraphicsSliderVasTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    // Each shape in its own colour on a white page: nearly all pixels of that colour lie inside
    // the shape's rect (grown by the line width), and they fill a good part of it.
    @Test
    void shapesAreDrawnInTheirRects() throws Exception {
        // Deleted first so a shot left by an earlier test cannot satisfy the checks.
        File png = new File("stimuli/screenShot.png");
        png.delete();
        // One colour per shape, used both to draw it and to count its pixels.
        Color[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN};
        GraphicsControl[] shapes = new GraphicsControl[colors.length];
        // The line is kept apart from the shapes and checked only by a narrow box on its path.
        GraphicsControl line = new GraphicsControl("line");
        new ExperimentBuild("Shapes") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    setBackColor(Color.WHITE);
                    for (int i = 0; i < shapes.length; i++) {
                        shapes[i] = new GraphicsControl("shape" + i);
                    }
                    // Each shape is filled and outlined in its own colour with line width 1, so
                    // its pixels are told apart by colour.
                    shapes[0].drawRectangle(20, 20, 100, 60, colors[0], 1, colors[0]);
                    shapes[1].drawRectangleRounded(200, 20, 100, 60, 10, colors[1], 1, colors[1]);
                    shapes[2].drawCircle(100, 200, 40, colors[2], 1, colors[2]);
                    shapes[3].drawTriangle(200, 160, 100, 80, colors[3], 1, colors[3]);
                    shapes[4].drawPixels(20, 300, 119, 339, colors[4]);
                    line.drawLine(200, 320, 300, 320, 4, Color.BLACK);
                    for (GraphicsControl shape : shapes) {
                        addControl(shape);
                    }
                    addControl(line);
                    setDuration(300);
                    // The test expects this to write stimuli/screenShot.png, read back after the
                    // run.
                    getGraphics().setScreenShot();
                }
            });
        }}.run();
        BufferedImage shot = ImageIO.read(png);
        // The whole window, for counting every pixel of a colour.
        RectangleD all = new RectangleD(0, 0, BaseControl.windowWidth, BaseControl.windowHeight);
        for (int i = 0; i < shapes.length; i++) {
            RectangleD r = shapes[i].rect;
            // The rect grown by 2 on each side, so an outline drawn on its edge counts as inside.
            int inside = count(shot, new RectangleD(r.x - 2, r.y - 2, r.width + 4, r.height + 4), near(colors[i]));
            assertTrue(inside > 0.9 * count(shot, all, near(colors[i])), shapes[i].graphicType + " outside its rect");
            // 0.4 of the rect's area: a triangle spanning its rect covers half of it and a circle
            // about 0.785, so the bound leaves room for both.
            assertTrue(inside > 0.4 * r.width * r.height, shapes[i].graphicType + " fills its rect");
        }
        // A 20 by 4 box across the line's middle, x 240 to 260 and y 318 to 322, has 80 pixels;
        // more than 40 must be black for the 4-wide line.
        assertTrue(count(shot, new RectangleD(240, 318, 20, 4), near(Color.BLACK)) > 40, "line");
    }

    // Dragging over the slider moves its knob; a click in the VAS's AOI gives its index and bin.
    // Nothing in the runtime polls them: the page does so in its frameFunc, as an experiment does.
    @Test
    void sliderFollowsTheDragAndVasTakesTheClick() throws Exception {
        SliderControl slider = new SliderControl("slider");
        VasControl vas = new VasControl("vas");
        ExperimentBuild exp = new ExperimentBuild("SliderVas") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    setBackColor(Color.WHITE);
                    // Both controls are centred at x 0.5 and 0.6 wide, the slider above the VAS.
                    for (BaseControl c : new BaseControl[]{slider, vas}) {
                        c.setX(0.5);
                        c.setWidth(0.6);
                        addControl(c);
                    }
                    slider.setY(0.3);
                    slider.setQuestionFont(new Font("Arial", Font.PLAIN, 20));
                    vas.setY(0.6);
                    vas.setQuestionFont(new Font("Arial", Font.PLAIN, 20));
                    vas.setAoiOffsetY(20);
                    setMouseDownEnabled(true);
                    // Clicks are needed for the VAS but must not end the page; only SPACE does,
                    // well inside the 10000 duration.
                    setMouseCanEndPage(false);
                    setKeyboard("{SPACE}");
                    setDuration(10000);
                }

                public void frameFunc() {
                    // The non-short-circuit | calls both checks every frame; with || a frame in
                    // which the slider changed would skip the VAS.
                    if (slider.checkSelection(getEvents()) | vas.checkSelection(getEvents())) {
                        setInvalidate(true);
                    }
                }

                public void vSyncFunc() {
                    RectangleD s = slider.getRect();
                    // Events are appended from another thread with pauses, so the page's frames
                    // poll them in between.
                    new Thread(() -> {
                        try {
                            for (double at : new double[]{0.5, 0.6, 0.75}) {
                                Thread.sleep(100);
                                // Moves with the button held (true) to 0.5, 0.6 and 0.75 of the
                                // slider's width along its middle line, so the knob is expected to
                                // stop at 0.75.
                                Events.appendMouseMove(s.x + at * s.width, s.y + s.height / 2, true);
                            }
                            Thread.sleep(200);
                            // Left-button press a quarter of the way along the VAS line, at its y.
                            Events.appendMouseButton(vas.vasX + 0.25 * vas.vasWidth, vas.vasY, GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS, 0);
                            Thread.sleep(200);
                            // SPACE ends the page, which writes the row checked below.
                            events.stuffKey(GLFW_KEY_SPACE);
                        } catch (InterruptedException ex) {
                        }
                    }).start();
                }
            });
        }};
        exp.run();
        Map<String, String> row = TestRun.rows(exp.getResultFile()).get(0);
        assertEquals(0.75, Double.parseDouble(row.get("p1.slider.slider")), 1e-6);
        // aoiClick is expected as (x|y):[left|right], with each number rounded to a whole value.
        assertEquals(String.format("(%.0f|%.0f):[%.0f|%.0f]", vas.vasX + 0.25 * vas.vasWidth, vas.vasY, vas.vasX, vas.vasX + vas.vasWidth), row.get("p1.vas.aoiClick"));
        // 1 + 0.25 * (100 - 1) = 25.75 gives index 26, in the bin of step 5 that starts at 25
        assertEquals("26", row.get("p1.vas.aoiIndex"));
        assertEquals("25", row.get("p1.vas.aoiBin"));
    }

    // Side texts at the slider's ends; a drag held past an end, with polls in which the mouse
    // does not move, pins the knob to that end.
    @Test
    void sliderShowsItsSideTextsAndReachesItsEnds() throws Exception {
        File png = new File("stimuli/screenShot.png");
        png.delete();
        SliderControl slider = new SliderControl("slider");
        double[] right = new double[1];
        ExperimentBuild exp = new ExperimentBuild("SliderEnds") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    setBackColor(Color.WHITE);
                    slider.setX(0.5);
                    slider.setY(0.5);
                    slider.setWidth(0.6);
                    slider.setQuestionFont(new Font("Arial", Font.PLAIN, 20));
                    slider.setTextLeft("low");
                    slider.setTextRight("high");
                    slider.setTextForeColor(Color.GREEN);
                    addControl(slider);
                    setKeyboard("{SPACE}");
                    setDuration(10000);
                    getGraphics().setScreenShot();
                }

                public void frameFunc() {
                    if (slider.checkSelection(getEvents())) {
                        setInvalidate(true);
                    }
                }

                public void vSyncFunc() {
                    new Thread(() -> {
                        try {
                            // Runnable::run sends each event at once from this thread; the drag
                            // goes from the middle to 0.9 and on to 1.2, past the right end.
                            drag(Runnable::run, slider.getRect(), 0.5, 0.9, 1.2);
                            // Read after the release and before the second drag moves the knob.
                            right[0] = slider.pos;
                            // Then to 0.1 and -0.2, past the left end, where the saved value is
                            // expected to be 0.
                            drag(Runnable::run, slider.getRect(), 0.5, 0.1, -0.2);
                            events.stuffKey(GLFW_KEY_SPACE);
                        } catch (InterruptedException ex) {
                        }
                    }).start();
                }
            });
        }};
        exp.run();
        assertEquals(1.0, right[0], 1e-6);
        assertEquals(0.0, Double.parseDouble(TestRun.rows(exp.getResultFile()).get(0).get("p1.slider.slider")), 1e-6);
        BufferedImage shot = ImageIO.read(png);
        // A band 120 high directly above the slider's rect, where the side texts are expected.
        RectangleD r = slider.getRect(), above = new RectangleD(r.x, r.y - 120, r.width, 120);
        // A quarter of the width at each end.
        double side = r.width / 4;
        // Green must be found only in the end quarters: more than 20 pixels in each and none in
        // the middle half.
        assertTrue(count(shot, new RectangleD(r.x, above.y, side, above.height), near(Color.GREEN)) > 20, "left text at the left end");
        assertTrue(count(shot, new RectangleD(r.x + r.width - side, above.y, side, above.height), near(Color.GREEN)) > 20, "right text at the right end");
        assertEquals(0, count(shot, new RectangleD(r.x + side, above.y, r.width - 2 * side, above.height), near(Color.GREEN)), "nothing between them");
    }

    // Two sliders checked in the same frame, as a questionnaire page does: each follows its drag.
    @Test
    void twoSlidersOnOnePageFollowTheirDrags() throws Exception {
        SliderControl a = new SliderControl("a"), b = new SliderControl("b");
        // The mouse events reach the page on its own thread before its checks, as GLFW's callbacks
        // do, so none comes between a check and clearMouse().
        Queue<Runnable> input = new ConcurrentLinkedQueue<>();
        ExperimentBuild exp = new ExperimentBuild("TwoSliders") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    a.setY(0.25);
                    b.setY(0.6);
                    for (SliderControl s : new SliderControl[]{a, b}) {
                        s.setX(0.5);
                        s.setWidth(0.6);
                        s.setQuestionFont(new Font("Arial", Font.PLAIN, 20));
                        addControl(s);
                    }
                    setKeyboard("{SPACE}");
                    setDuration(10000);
                }

                public void frameFunc() {
                    // Runs the queued events on the page's thread first, so both checks see the
                    // same complete set.
                    for (Runnable event; (event = input.poll()) != null; ) {
                        event.run();
                    }
                    if (a.checkSelection(getEvents()) | b.checkSelection(getEvents())) {
                        setInvalidate(true);
                    }
                    // Called only after both sliders have checked, never between the checks.
                    clearMouse();
                }

                public void vSyncFunc() {
                    new Thread(() -> {
                        try {
                            // Events go into the queue rather than straight to Events; a goes from
                            // 0.5 to 0.8 and b from 0.5 to 0.2.
                            drag(input::add, a.getRect(), 0.5, 0.65, 0.8);
                            drag(input::add, b.getRect(), 0.5, 0.35, 0.2);
                            events.stuffKey(GLFW_KEY_SPACE);
                        } catch (InterruptedException ex) {
                        }
                    }).start();
                }
            });
        }};
        exp.run();
        Map<String, String> row = TestRun.rows(exp.getResultFile()).get(0);
        assertEquals(0.8, Double.parseDouble(row.get("p1.a.slider")), 1e-6);
        assertEquals(0.2, Double.parseDouble(row.get("p1.b.slider")), 1e-6);
    }

    // the left button pressed at the first point and held over the next ones, released at the last;
    // send delivers each event
    static void drag(Consumer<Runnable> send, RectangleD r, double... at) throws InterruptedException {
        // The drag runs along the rect's vertical middle.
        double y = r.y + r.height / 2;
        // The press sits at the first point, and each point then gets a move with the button held,
        // the first one included.
        send.accept(() -> Events.appendMouseButton(r.x + at[0] * r.width, y, GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS, 0));
        for (double a : at) {
            // Each lambda captures its own a, so queued events keep their points.
            send.accept(() -> Events.appendMouseMove(r.x + a * r.width, y, true));
            // The pause of 150 between moves gives frames time to poll each one.
            Thread.sleep(150);
        }
        send.accept(() -> Events.appendMouseButton(r.x + at[at.length - 1] * r.width, y, GLFW_MOUSE_BUTTON_LEFT, GLFW_RELEASE, 0));
        // Waits after the release so it is handled before the caller's next step.
        Thread.sleep(150);
    }

    // A font that is not preloaded is refused, and the VAS (question, side texts) and the text
    // input keep the fonts they had, so the page shows them and ends as set.
    @Test
    void refusedFontLeavesTheControlsAsTheyWere() throws Exception {
        ExperimentBuild exp = new ExperimentBuild("RefusedFont") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    VasControl vas = new VasControl("vas");
                    TextInputControl input = new TextInputControl("input");
                    vas.setY(0.6);
                    vas.setQuestion("How much?");
                    vas.setTextLeft("low");
                    vas.setTextRight("high");
                    vas.setQuestionFont(new Font("Arial", Font.PLAIN, 20));
                    input.setY(0.2);
                    input.setQuestion("Why?");
                    input.setQuestionFont(new Font("Arial", Font.PLAIN, 20));
                    // Each setter given the unloaded font is expected to throw.
                    assertThrows(Exception.class, () -> vas.setQuestionFont("Missing", Font.PLAIN, 20));
                    assertThrows(Exception.class, () -> vas.setTextFont("Missing", Font.PLAIN, 14));
                    assertThrows(Exception.class, () -> input.setQuestionFont("Missing", Font.PLAIN, 20));
                    SliderControl slider = new SliderControl("slider");
                    slider.setY(0.4);
                    slider.setQuestion("How far?");
                    slider.setQuestionFont(new Font("Arial", Font.PLAIN, 20));
                    assertThrows(Exception.class, () -> slider.setQuestionFont("Missing", Font.PLAIN, 20));
                    assertThrows(Exception.class, () -> slider.setTextFont("Missing", Font.PLAIN, 14));
                    TextAOIControl aoi = new TextAOIControl("aoi");
                    aoi.setY(0.1);
                    aoi.setText("two words");
                    assertThrows(Exception.class, () -> aoi.setFont(new Font("Missing", Font.PLAIN, 20)));
                    addControl(vas);
                    addControl(input);
                    addControl(slider);
                    addControl(aoi);
                    setDuration(200);
                }
            });
        }};
        exp.run();
        // The page ran its full duration of 200 with the controls as they were.
        assertEquals("DURATION", TestRun.rows(exp.getResultFile()).get(0).get("p1.endType"));
    }
}
