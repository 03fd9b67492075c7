package cyvavo.engine.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.TestRun;
import cyvavo.engine.Timing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.jcodec.api.transcode.PixelStore.LoanerPicture;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Packet.FrameType;
import org.jcodec.scale.AWTUtil;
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

    // A 64x48 clip of one-colour frames, stored in the given order with the given times (tenths of
    // a second).
    static void clip(String name, int[] tenths, Color... colors) throws Exception {
        SinkImpl sink = SinkImpl.createWithStream(NIOUtils.writableChannel(new File("stimuli/" + name)), Format.MOV, Codec.H264, null);
        sink.init();
        for (int i = 0; i < colors.length; i++) {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = img.getGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 64, 48);
            Packet packet = Packet.createPacket(null, tenths[i], 10, 1, i, FrameType.KEY, null);
            sink.outputVideoFrame(new VideoFrameWithPacket(packet, new LoanerPicture(AWTUtil.fromBufferedImage(img, sink.getInputColor()), 0)));
        }
        sink.finish();
    }

    // The middle of the screen 0.6 s into a 1 s page that plays the clip over the whole window,
    // beside a text (whose drawing leaves another texture bound).
    static int middleAfterEnd(String clip) throws Exception {
        File png = new File("stimuli/screenShot.png");
        png.delete();
        new ExperimentBuild("VideoEnd") {{
            flow.addPage(new Page("p1", this, null) {
                boolean shot;

                public void load() throws Exception {
                    VideoControl video = new VideoControl("movie");
                    video.setVideo(clip);
                    video.setX(0.5);
                    video.setY(0.5);
                    video.setWidth(1.0);
                    video.setHeight(1.0);
                    addControl(video);
                    TextControl text = new TextControl("text");
                    text.setText("text");
                    addControl(text);
                    setDuration(1000);
                }

                public void frameFunc() {
                    if (!shot && Timing.getTimeStamp() > getOnset() + 600) {
                        shot = true;
                        getGraphics().setScreenShot();
                    }
                }
            });
        }}.run();
        BufferedImage shot = ImageIO.read(png);
        return shot.getRGB(shot.getWidth() / 2, shot.getHeight() / 2) & 0xffffff;
    }

    // The page keeps drawing a 0.1 s clip's last frame once it has ended.
    @Test
    void lastFrameStaysAfterTheEnd() throws Exception {
        clip("blue.mp4", new int[] {0}, Color.BLUE);
        int middle = middleAfterEnd("blue.mp4");
        assertTrue(TextControlsTest.near(Color.BLUE).test(middle), Integer.toHexString(middle));
    }

    // Frames stored out of time order, as with B-frames (green at 0, blue at 0.2 s, red at
    // 0.1 s): shown in time order, the clip ends on blue.
    @Test
    void framesShowInTimeOrder() throws Exception {
        clip("bframes.mp4", new int[] {0, 2, 1}, Color.GREEN, Color.BLUE, Color.RED);
        int middle = middleAfterEnd("bframes.mp4");
        assertTrue(TextControlsTest.near(Color.BLUE).test(middle), Integer.toHexString(middle));
    }

    // A video whose file is missing fails to load, and cleaning it up then does not throw.
    @Test
    void videoThatFailedToLoadCleansUp() throws Exception {
        VideoControl missing = new VideoControl("missing");
        assertThrows(Exception.class, () -> missing.load("missing.mp4"));
        missing.cleanup();
    }
}
