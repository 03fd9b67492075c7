package cyvavo.engine.controls;

import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.io.File;
import java.util.ArrayList;

/**
 * An image file from "stimuli/", fitted into the control's width and height with its aspect ratio
 * kept and placed at x, y by the alignment. rect holds the bounds of the last draw.
 */
public class PictureControl extends BaseControl {
    String pictureOrig;
    String picture;
    int image = 0;

    public PictureControl(String name) {
        super(ControlType.PICTURE, name);
        // half the window's width and height unless set
        hOrig = 0.5;
    }

    public String getOrigPicture() {
        return pictureOrig;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String path) {
        this.pictureOrig = path;
    }

    public void setPictureEval(String value) throws Exception {
        try {
            picture = value;
            if (new File("stimuli/" + picture).exists() == false) {
                throw new Exception("");
            }
            // a new trial's picture replaces the one loaded before
            if (image != 0) {
                graphics.removeImage(image);
                image = 0;
            }
            image = graphics.addImage("stimuli/" + picture);
        } catch (Exception ex) {
            throw new Exception("Can`t load picture: " + pictureOrig + "\nEvaluated to: " + picture + "\n" + ex.getMessage());
        }
    }

    /**
     * Position and size are always taken from the original values, so the defaults (the window's
     * center) are converted to pixels too.
     */
    @Override
    public void init(boolean reInit) {
        x = cX(xOrig);
        y = cY(yOrig);
        w = cX(wOrig);
        h = cY(hOrig);
    }

    @Override
    public void getGraphicUpdatedControl() throws Exception {
        if (image == 0) throw new Exception("PictureControl: " + getName() + "\nNo picture has been set.");
        ArrayList<Integer> size = graphics.getImageSize(image);
        // The smaller ratio fits the image inside the control. For example, an 800x600 control and
        // a 400x400 image give ratios 2 and 1.5, so the image is drawn at 600x600.
        double ratio = Math.min(w / size.get(0), h / size.get(1));
        double wPic = size.get(0) * ratio;
        double hPic = size.get(1) * ratio;
        double xPic = x;
        double yPic = y;
        switch (xAlign) {
            case CENTER: xPic = x - wPic / 2; break;
            case RIGHT: xPic = x - wPic; break;
        }
        switch (yAlign) {
            case CENTER: yPic = y - hPic / 2; break;
            case BOTTOM: yPic = y - hPic; break;
        }
        rect = new RectangleD(xPic, yPic, wPic, hPic);
        graphics.drawImage(image, xPic, yPic, wPic, hPic, new ColorB(255, 255, 255, 255), 0);
    }

    @Override
    public void cleanup() {
        if (image != 0) {
            graphics.removeImage(image);
            image = 0;
        }
    }
}
