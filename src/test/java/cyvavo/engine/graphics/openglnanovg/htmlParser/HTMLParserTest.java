/*
 * Checks how HTMLParser handles font spans, and that a click on a TextControl's HTML view area
 * opens the view without ending the page. Each parse calls getTags before reading getSentence, the
 * text without tags, and getList, which holds one HTMLIndex per font span with its start, end and
 * color. The second test counts on rt to tell which of two timed clicks ended the page.
 */
package cyvavo.engine.graphics.openglnanovg.htmlParser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT;
import static org.lwjgl.glfw.GLFW.GLFW_PRESS;

import cyvavo.engine.Events;
import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.TextControl;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HTMLParserTest {

    @Test
    void fontSpansAreStrippedAndIndexedInTheSentence() {
        HTMLParser parser = new HTMLParser("a <font color='red'>bc</font> d <font color='#00ff80'>e</font>");
        parser.getTags();
        assertEquals("a bc d e", parser.getSentence());
        HTMLIndex red = parser.getList().get(0), hex = parser.getList().get(1);
        // In "a bc d e" the span "bc" covers indexes 2 and 3, so end is the last index of the
        // span, not one past it. "e" alone at 7 gives start and end 7.
        assertEquals(2, red.start);
        assertEquals(3, red.end);
        assertEquals(Color.RED, red.color);
        assertEquals(7, hex.start);
        assertEquals(7, hex.end);
        // #00ff80 is read as red 0, green 255, blue 128.
        assertEquals(new Color(0, 255, 128), hex.color);
        // a tag left open runs to the end; a span may hold a line break
        for (String[] html : new String[][]{{"x <font color='blue'>yz", "x yz", "3"}, {"<font color='red'>b\nc</font>d", "b\ncd", "2"}}) {
            parser = new HTMLParser(html[0]);
            parser.getTags();
            assertEquals(html[1], parser.getSentence());
            assertEquals(Integer.parseInt(html[2]), parser.getList().get(0).end);
        }
    }

    // Page.checkResponse opens the HTML view (Browser) on a click in its area and goes on; with
    // no browser on the machine the run must not fail. The next click ends the page.
    @Test
    void htmlViewClickOpensBrowserAndPageGoesOn() throws Exception {
        TestRun.prepare();
        ExperimentBuild exp = new ExperimentBuild("HtmlView") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    TextControl link = new TextControl("link");
                    link.setText("View the page");
                    addControl(link);
                    link.setHtmlViewPage(TestRun.stimulus("view.html", "<p>view</p>").getPath());
                    RectangleD r = link.getRect();
                    setMouseDownEnabled(true);
                    setDuration(5000);
                    // Clicks twice at the centre of the link's rectangle, 500 ms apart, counted
                    // from load. The first click opens the view and the second ends the page.
                    new Thread(() -> {
                        try {
                            for (int i = 0; i < 2; i++) {
                                Thread.sleep(500);
                                Events.appendMouseButton(r.x + r.width / 2, r.y + r.height / 2, GLFW_MOUSE_BUTTON_LEFT, GLFW_PRESS, 0);
                            }
                        } catch (InterruptedException ex) {
                        }
                    }).start();
                }
            });
        }};
        exp.run();
        Map<String, String> row = TestRun.rows(exp.getResultFile()).get(0);
        assertEquals("MOUSECLICKED", row.get("p1.endType"));
        // The ending click comes about 1000 ms after load, so an rt above 750 shows that the first
        // click, at about 500 ms, did not end the page.
        assertTrue(Long.parseLong(row.get("p1.rt")) > 750, "ended by the first click: rt " + row.get("p1.rt"));
    }
}
