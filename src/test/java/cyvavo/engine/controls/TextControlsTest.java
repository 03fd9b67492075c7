package cyvavo.engine.controls;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.utils.RectangleD;
import cyvavo.engine.utils.RectangleInt;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class TextControlsTest {

    // pixels in the rectangle whose RGB passes the test
    static int count(BufferedImage img, RectangleD r, IntPredicate rgb) {
        int n = 0;
        for (int y = (int) r.y; y < r.y + r.height; y++) {
            for (int x = (int) r.x; x < r.x + r.width; x++) {
                n += rgb.test(img.getRGB(x, y) & 0xffffff) ? 1 : 0;
            }
        }
        return n;
    }

    static final IntPredicate DARK = c -> (c >> 16) < 80 && (c >> 8 & 0xff) < 80 && (c & 0xff) < 80;

    static IntPredicate near(Color color) {
        return c -> Math.abs((c >> 16) - color.getRed()) < 60 && Math.abs((c >> 8 & 0xff) - color.getGreen()) < 60
                && Math.abs((c & 0xff) - color.getBlue()) < 60;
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
                    t[1] = text("rtl", "Wi", 0.75);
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
            try { for (String f : new String[]{"contentScaleX","contentScaleY","framebufferWidth","framebufferHeight","width","height"}) { java.lang.reflect.Field fl = getGraphics().getClass().getDeclaredField(f); fl.setAccessible(true); System.out.println("DBG " + f + "=" + fl.get(getGraphics())); } } catch (Exception e) { System.out.println("DBG " + e); }
                }
            });
        }}.run();
        BufferedImage shot = ImageIO.read(png);
        System.out.println("DBG " + shot.getWidth() + "x" + shot.getHeight() + " " + t[0].rect.x + "," + t[0].rect.y + "," + t[0].rect.width + "," + t[0].rect.height+" "+Integer.toHexString(shot.getRGB(140,121)));
        assertTrue(count(shot, t[0].rect, near(Color.RED)) > 20, "red span");
        assertTrue(count(shot, t[0].rect, DARK) > 20, "black text around the span");
        // "Wi" is drawn as "iW": the wide letter lies right of the centre
        RectangleD r = t[1].rect;
        RectangleD left = new RectangleD(r.x, r.y, r.width / 2, r.height), right = new RectangleD(r.x + r.width / 2, r.y, r.width / 2, r.height);
        assertTrue(count(shot, right, DARK) > 2 * count(shot, left, DARK), "reversed text");
        for (RectangleInt word : aoi.getAOI()) {
            assertTrue(count(shot, word.toRectangleD(), near(Color.BLUE)) > 20, "word in its AOI " + word);
        }
        double w = shot.getWidth(), y = shot.getHeight() * 0.8 - 20;
        assertTrue(count(shot, new RectangleD(w * 0.1, y, w * 0.15, 40), near(Color.GREEN)) > 20, "left text at the left end");
        assertTrue(count(shot, new RectangleD(w * 0.75, y, w * 0.15, 40), near(Color.GREEN)) > 20, "right text at the right end");
        assertTrue(count(shot, new RectangleD(w * 0.3, y, w * 0.4, 40), near(Color.GREEN)) == 0, "nothing between them");
    }
}
