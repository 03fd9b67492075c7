package cyvavo.engine.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.utils.RectangleD;
import cyvavo.engine.utils.RectangleInt;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.stream.DoubleStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class TextControlsTest {

    // The x of each pixel whose RGB passes the test in the rectangle, given in window units (the
    // PNG holds the framebuffer, which is larger when the screen's content scale is above 1).
    static double[] xs(BufferedImage img, RectangleD r, IntPredicate rgb) {
        double s = img.getWidth() / (double) BaseControl.windowWidth;
        DoubleStream.Builder found = DoubleStream.builder();
        for (int y = (int) (r.y * s); y < Math.min((r.y + r.height) * s, img.getHeight()); y++) {
            for (int x = (int) (r.x * s); x < Math.min((r.x + r.width) * s, img.getWidth()); x++) {
                if (rgb.test(img.getRGB(x, y) & 0xffffff)) {
                    found.add(x);
                }
            }
        }
        return found.build().toArray();
    }

    static int count(BufferedImage img, RectangleD r, IntPredicate rgb) {
        return xs(img, r, rgb).length;
    }

    static IntPredicate near(Color color) {
        return c -> Math.abs((c >> 16) - color.getRed()) < 80 && Math.abs((c >> 8 & 0xff) - color.getGreen()) < 80
                && Math.abs((c & 0xff) - color.getBlue()) < 80;
    }

    static TextControl text(String name, String text, double x) {
        TextControl t = new TextControl(name);
        t.setText(text);
        t.setX(x);
        t.setY(0.2);
        t.setWidth(0.3);
        return t;
    }

    // An HTML span, a right-to-left text, a text split into word AOIs and a left/right pair, all
    // on one white page: the screenshot must show each in its own place and colour.
    @Test
    void textControlsAreDrawnWhereTheySay() throws Exception {
        TestRun.prepare();
        File png = new File("stimuli/screenShot.png");
        png.delete();
        // positions given as ratios need the window's size, so controls are made in load()
        TextControl[] t = new TextControl[2];
        TextAOIControl aoi = new TextAOIControl("aoi");
        new ExperimentBuild("TextControls") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    setBackColor(Color.WHITE);
                    t[0] = text("html", "ab <font color='red'>RED</font> cd", 0.25);
                    t[0].setUseHTML(true);
                    t[1] = text("rtl", "W .", 0.75);
                    t[1].setRTL(true);
                    aoi.setText("one two three");
                    aoi.setForeColor(Color.BLUE);
                    aoi.setX(0.5);
                    aoi.setY(0.5);
                    aoi.setHeight(60);
                    TextLeftRightControl lr = new TextLeftRightControl("lr");
                    lr.setTextLeft("left");
                    lr.setTextRight("right");
                    lr.setForeColor(Color.GREEN);
                    lr.setX(0.5);
                    lr.setY(0.8);
                    lr.setWidth(0.8);
                    addControl(t[0]);
                    addControl(t[1]);
                    addControl(aoi);
                    addControl(lr);
                    setDuration(300);
                    getGraphics().setScreenShot();
                }
            });
        }}.run();
        BufferedImage shot = ImageIO.read(png);
        assertTrue(count(shot, t[0].rect, near(Color.RED)) > 20, "red span");
        assertTrue(count(shot, t[0].rect, near(Color.BLACK)) > 20, "black text around the span");
        // "W ." is drawn as ". W": the ink of the wide letter lies right of the text's middle
        double[] ink = xs(shot, t[1].rect, near(Color.BLACK));
        DoubleSummaryStatistics st = Arrays.stream(ink).summaryStatistics();
        assertTrue(st.getAverage() > (st.getMin() + st.getMax()) / 2, "reversed text");
        for (RectangleInt word : aoi.getAOI()) {
            assertTrue(count(shot, word.toRectangleD(), near(Color.BLUE)) > 20, "word in its AOI " + word);
        }
        double w = BaseControl.windowWidth, y = BaseControl.windowHeight * 0.8 - 20;
        assertTrue(count(shot, new RectangleD(w * 0.1, y, w * 0.15, 40), near(Color.GREEN)) > 20, "left text at the left end");
        assertTrue(count(shot, new RectangleD(w * 0.75, y, w * 0.15, 40), near(Color.GREEN)) > 20, "right text at the right end");
        assertTrue(count(shot, new RectangleD(w * 0.3, y, w * 0.4, 40), near(Color.GREEN)) == 0, "nothing between them");
    }

    // Colour spans: two in one row keep their colours in left and centred text, and a centred row
    // with a span is laid out as the same row without one. Right-to-left words get their AOIs.
    @Test
    void htmlSpansAndRightToLeftWords() throws Exception {
        TestRun.prepare();
        File png = new File("stimuli/screenShot.png");
        png.delete();
        String two = "a <font color='red'>b</font> c <font color='blue'>d</font> e";
        TextControl[] t = new TextControl[4];
        TextAOIControl aoi = new TextAOIControl("aoi");
        new ExperimentBuild("HtmlSpans") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    setBackColor(Color.WHITE);
                    t[0] = text("left", two, 0.5);
                    t[0].setHorizAlign(TextControl.HorizAlign.LEFT);
                    t[1] = text("centred", two, 0.5);
                    t[2] = text("span", "ab<font color='red'>alpha</font>cd", 0.5);
                    t[3] = text("plain", "abalphacd", 0.5);
                    for (int i = 0; i < t.length; i++) {
                        t[i].setY(0.1 + 0.12 * i);
                        t[i].setUseHTML(i < 3);
                        addControl(t[i]);
                    }
                    aoi.setText("one two three");
                    aoi.setRTL(true);
                    aoi.setX(0.2);
                    aoi.setY(0.8);
                    aoi.setHeight(60);
                    addControl(aoi);
                    setDuration(300);
                    getGraphics().setScreenShot();
                }
            });
        }}.run();
        BufferedImage shot = ImageIO.read(png);
        for (TextControl c : new TextControl[]{t[0], t[1]}) {
            assertTrue(count(shot, c.rect, near(Color.RED)) > 20, c.getName() + ": red span");
            assertTrue(count(shot, c.rect, near(Color.BLUE)) > 20, c.getName() + ": blue span");
        }
        IntPredicate ink = c -> c != 0xffffff;
        DoubleSummaryStatistics span = Arrays.stream(xs(shot, t[2].rect, ink)).summaryStatistics();
        DoubleSummaryStatistics plain = Arrays.stream(xs(shot, t[3].rect, ink)).summaryStatistics();
        assertEquals(plain.getMin(), span.getMin(), 1.5, "row start");
        assertEquals(plain.getMax(), span.getMax(), 1.5, "row end");
        assertEquals(plain.getCount(), span.getCount(), plain.getCount() / 20.0, "ink");
        // "one two three" reads from the right: the AOIs go from the left, "eerht" to "eno"
        assertEquals("eerht", aoi.allText[0].getText());
        assertEquals("eno", aoi.allText[2].getText());
        for (RectangleInt word : aoi.getAOI()) {
            assertTrue(count(shot, word.toRectangleD(), near(Color.BLACK)) > 20, "word in its AOI " + word);
        }
    }

    // The same controls over a list's trials: a text evaluated again with parseVariables keeps
    // the name its page gave it, and a text split into words has one AOI per word of each trial.
    @Test
    void listTrialsEvaluateTextsAndWordsAnew() throws Exception {
        TestRun.prepare();
        TestRun.stimulus("words.txt", "words\none two\nthree four five\nsix\n");
        TextControl t = new TextControl("t");
        TextAOIControl aoi = new TextAOIControl("aoi");
        List<String> seen = new ArrayList<>();
        ExperimentBuild exp = new ExperimentBuild("Words");
        UserList list = new UserList("L", exp, null) {
            public void initFunc() throws Exception {
                loadList("words.txt");
            }
        };
        list.setListParent(list);
        list.add(new Page("p1", exp, list) {
            public void load() throws Exception {
                t.setText("[words]");
                t.setY(0.2);
                aoi.setText("[words]");
                aoi.setHeight(60);
                addControl(t);
                addControl(aoi);
                setDuration(200);
            }

            public void vSyncFunc() throws Exception {
                t.parseVariables(list);
            }

            public void finishFunc() throws Exception {
                seen.add(t.getFullName() + " " + aoi.getAOI().length);
                super.finishFunc();
            }
        });
        exp.flow.addList(list);
        exp.run();
        assertEquals(List.of("L.p1.t 2", "L.p1.t 3", "L.p1.t 1"), seen);
    }

    // A text drawn by code under a parent's name is measured and freed under that name.
    @Test
    void drawnTextIsMeasuredAndFreed() throws Exception {
        TestRun.prepare();
        RectangleD[] measured = new RectangleD[1];
        new ExperimentBuild("DrawText") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    TextControl d = new TextControl("d");
                    d.setParentName(getFullName());
                    d.drawText("hello", 0.5f, 0.5f, 0.5f, 0.1f, new Font("Arial", Font.PLAIN, 24), Color.BLACK, null,
                            TextControl.HorizAlign.CENTER, TextControl.VertAlign.CENTER);
                    measured[0] = d.getMeasurement();
                    d.cleanup();
                    assertFalse(getGraphics().hasTextBlock("d"), "block left");
                    setDuration(100);
                }
            });
        }}.run();
        assertTrue(measured[0].width > 20, "width " + measured[0].width);
    }

    // Two rows of two text columns, half the table's width each, form a grid.
    @Test
    void tableCellsFormAGrid() {
        TableControl table = new TableControl("table");
        table.setRowCount(2);
        table.setColCount(2);
        table.setColumnType(0, BaseControl.ControlType.TEXT, 0.5);
        table.setColumnType(1, BaseControl.ControlType.TEXT, 0.5);
        table.setRowHeight(30);
        table.setX(100);
        table.setY(50);
        table.setWidth(400);
        table.init(true);
        BaseControl cell = table.table.get(1).get(1);
        assertEquals(List.of(300.0, 80.0, 200.0), List.of(cell.getX(), cell.getY(), cell.getWidth()));
    }
}
