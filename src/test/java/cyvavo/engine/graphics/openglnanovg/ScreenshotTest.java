/*
 * Renders a white page with a blue TextControl band across the top quarter and asks the graphics
 * for a screenshot. It then reads stimuli/screenShot.png and checks that the band is at the top of
 * the image, not flipped to the bottom.
 */
package cyvavo.engine.graphics.openglnanovg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.TextControl;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ScreenshotTest {

    // A blue band over the top quarter of a white page: the PNG must hold it at its top.
    @Test
    void screenshotHoldsThePageInScreenOrder() throws Exception {
        TestRun.prepare();
        File png = new File("stimuli/screenShot.png");
        // Deleted first so that a file left by an earlier run cannot pass the test.
        png.delete();
        ExperimentBuild exp = new ExperimentBuild("ScreenshotPage") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    setBackColor(Color.WHITE);
                    TextControl band = new TextControl("band");
                    band.setText("band");
                    band.setForeColor(Color.BLUE);
                    band.setBackColor(Color.BLUE);
                    band.setX(0.5);
                    // A centre at y 0.125 with height 0.25 spans 0 to 0.25 of the window height.
                    band.setY(0.125);
                    band.setWidth(1.0);
                    band.setHeight(0.25);
                    addControl(band);
                    setDuration(300);
                    getGraphics().setScreenShot();
                }
            });
        }};
        exp.run();
        BufferedImage shot = ImageIO.read(png);
        // One pixel is sampled at a tenth of the height, inside the band, and one at nine tenths,
        // below it; the 0xffffff mask drops alpha.
        assertEquals(0x0000ff, shot.getRGB(shot.getWidth() / 2, shot.getHeight() / 10) & 0xffffff);
        assertEquals(0xffffff, shot.getRGB(shot.getWidth() / 2, shot.getHeight() * 9 / 10) & 0xffffff);
    }
}
