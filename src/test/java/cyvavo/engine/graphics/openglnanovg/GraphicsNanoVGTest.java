package cyvavo.engine.graphics.openglnanovg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.nanovg.NanoVG.*;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.controls.GraphicsControl;
import cyvavo.engine.controls.Page;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GraphicsNanoVGTest {

    interface Draw {
        void draw(GraphicsNanoVG g) throws Exception;
    }

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    // A white page whose one control calls draw in the frame, on the thread that renders.
    static void run(Draw draw) throws Exception {
        new ExperimentBuild("Gnvg") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    setBackColor(Color.WHITE);
                    GraphicsControl probe = new GraphicsControl("probe") {
                        public void getGraphicUpdatedControl() throws Exception {
                            draw.draw((GraphicsNanoVG) graphics);
                        }
                    };
                    probe.drawLine(0, 0, 1, 0, 1, Color.WHITE);
                    addControl(probe);
                    setDuration(300);
                    getGraphics().setScreenShot();
                }
            });
        }}.run();
    }

    // Turned by 180 degrees the triangle stands on its apex: its base, the wide half, is on top.
    @Test
    void triangleTurnsByItsAngle() throws Exception {
        run(g -> g.drawTriangle(200, 200, 100, 80, Color.RED, 1, Color.RED, 180));
        BufferedImage shot = ImageIO.read(new File("stimuli/screenShot.png"));
        // the red pixels of each row; the triangle's rows are those that hold any
        int[] red = new int[shot.getHeight()];
        int first = -1, last = -1;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                if ((shot.getRGB(x, y) & 0xffffff) == 0xff0000) {
                    red[y]++;
                }
            }
            if (red[y] > 0) {
                first = first < 0 ? y : first;
                last = y;
            }
        }
        int top = red[first + 10], bottom = red[last - 10];
        assertTrue(top > 2 * bottom, "top " + top + ", bottom " + bottom);
    }

    // Widths with edge spaces hold the spaces, as NanoVG's advance does; one of spaces alone is
    // measured.
    @Test
    void textWidthsHoldTheEdgeSpaces() throws Exception {
        float[] got = new float[6];
        run(g -> {
            nvgFontFace(g.vg, "Arial");
            nvgFontSize(g.vg, 40);
            float[] bounds = new float[4];
            got[0] = nvgTextBounds(g.vg, 0, 0, "ab  ", bounds);
            got[1] = g.getTextWidth1(0, 0, "ab  ");
            got[2] = nvgTextBounds(g.vg, 0, 0, "  ab", bounds);
            got[3] = g.getTextWidth1(0, 0, "  ab");
            got[4] = g.getTextWidth2(0, 0, "  ");
            got[5] = 1;
        });
        assertEquals(1, got[5]);
        assertEquals(got[0], got[1], 1.5);
        assertEquals(got[2], got[3], 1.5);
        assertTrue(got[4] > 0);
    }

    // A font file that fails to load leaves its name free: the same name then loads from a good
    // file. A framebuffer object that was deleted is not deleted again by the next fboCreate or at
    // the end of the run.
    @Test
    void failedFontLoadsLaterAndDeletedFramebufferStaysDeleted() throws Exception {
        Path bad = Files.write(Paths.get("stimuli/bad.ttf"), new byte[64]);
        String good = new File("lib/fonts/Arial.ttf").getAbsolutePath();
        int[] got = {0, -1};
        run(g -> {
            if (got[0] == 0) {
                try {
                    g.addFont("Late", bad.toAbsolutePath().toString());
                } catch (Exception ex) {
                    got[0] = 1;
                }
                g.addFont("Late", good);
                got[1] = nvgFindFont(g.vg, "Late");
                for (int i = 0; i < 2; i++) {
                    g.fboCreate();
                    g.fboDelete();
                }
            }
        });
        assertEquals(1, got[0]);
        assertTrue(got[1] >= 0);
    }
}
