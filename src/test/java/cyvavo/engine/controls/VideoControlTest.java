package cyvavo.engine.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VideoControlTest {

    @BeforeAll
    static void prepare() throws Exception {
        TestRun.prepare();
    }

    @Test
    void clipEndsPageWhenFinished() throws Exception {
        // a 1 s clip: 10 black frames at 10 fps
        AWTSequenceEncoder enc = AWTSequenceEncoder.createSequenceEncoder(new File("stimuli/clip.mp4"), 10);
        BufferedImage frame = new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR);
        for (int i = 0; i < 10; i++)
            enc.encodeImage(frame);
        enc.finish();
        ExperimentBuild exp = new ExperimentBuild("VideoPage") {{
            flow.addPage(new Page("p1", this, null) {
                public void load() throws Exception {
                    VideoControl video = new VideoControl("movie");
                    video.setVideo("clip.mp4");
                    video.setEndPageOnFinish(true);
                    addControl(video);
                    setDuration(5000);
                }
            });
        }};
        exp.run();
        Map<String, String> row = TestRun.rows(exp.getResultFile()).get(0);
        assertEquals("VIDEOFINISHED", row.get("p1.endType"));
        assertEquals("clip.mp4", row.get("p1.movie.video"));
        // the clip's clock starts between the page's start and its onset
        long played = Long.parseLong(row.get("p1.offset")) - Long.parseLong(row.get("p1.start"));
        assertTrue(played >= 990 && played < 3000, "played " + played + " ms");
    }
}
