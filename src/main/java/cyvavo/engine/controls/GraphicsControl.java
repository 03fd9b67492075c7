/*
 * Each control holds one shape, which is a rectangle, rounded rectangle, circle, triangle, line or
 * block of pixels. A draw method stores the shape's geometry, colours and type, and sets rect to
 * its bounding box. getGraphicUpdatedControl later sends the stored shape to graphics based on
 * graphicType. init rescales the position, size and radius from their stored original values.
 * Alignment defaults to left and top, so x and y mark the top-left corner unless an aligned
 * overload changes this.
 */
package cyvavo.engine.controls;

import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.nio.ByteBuffer;

public class GraphicsControl extends BaseControl {
    public GraphicsControl(String name) {
        super(ControlType.GRAPHICS, name);
        this.setXAlign(XAlign.LEFT);
        this.setYAlign(YAlign.TOP);
    }

    public enum GraphicType {
        RECTANGLE,
        RECTANGLEROUNDED,
        CIRCLE,
        TRIANGLE,
        LINE,
        PIXELS
    }

    /**
     * This chooses which branch getGraphicUpdatedControl takes, so it must be set by one of the
     * draw methods before the first draw.
     */
    public GraphicType graphicType;
    double radius;
    ColorB backColor;
    int lineWidth;
    ColorB lineColor;

    double radiusOrig = 0.0f;
    ByteBuffer pixelColors; // RGBA bytes used by the PIXELS type

    public void init(boolean reInit) {



        if (reInit) {
            x = cX(xOrig);
            y = cY(yOrig);
            // A circle scales its radius with cX only, so the same value is used on both axes.
            radius = cX(radiusOrig); // square resolution is adjusted to width resolution
            if (graphicType != GraphicType.LINE) {
                w = cX(wOrig);
                h = cY(hOrig);
            } else {
                // For a line, w and h hold the offset from the start point to the end point. The
                // scaled start is therefore subtracted from the scaled end again after rescaling.
                w = cX(wOrig) - x;
                h = cY(hOrig) - y;
            }

        }
    }

    public void getGraphicUpdatedControl() throws Exception {
        switch (graphicType) {
            case RECTANGLE:
                graphics.drawRectangle(getAlignedX(false), getAlignedY(false), w, h, backColor, lineWidth, lineColor);
                break;
            case RECTANGLEROUNDED:
                graphics.drawRectangleRounded(getAlignedX(false), getAlignedY(false), w, h, radius, backColor, lineWidth, lineColor);
                break;
            case CIRCLE:
                graphics.drawCircle(getAlignedX(false), getAlignedY(false), radius, backColor, lineWidth, lineColor);
                break;
            case TRIANGLE:
                // graphics.drawTriangle takes the centre
                graphics.drawTriangle(getAlignedX(true), getAlignedY(true), w, h, backColor, lineWidth, lineColor);
                break;
            case LINE:
                // A line is drawn from its raw start point with no alignment applied, with w and h
                // as the offset to its end.
                graphics.drawLine(x, y, w, h, lineWidth, lineColor);
                break;
            case PIXELS:
                // The buffer was filled for the size given in drawPixels, four bytes per pixel, so
                // a 10 by 5 area needs 200 bytes. Any size change since then, such as one from
                // init rescaling, makes this check throw.
                if (pixelColors.capacity() != (int) (w * h * 4)) {
                    throw new Exception("GraphicsControl: " + getName() + "\nBuffer option can only be used in fullscreen. Buffer can't be resized");
                }
                graphics.drawPixels(x, y, w, h, pixelColors);
                break;
        }
    }

    /**
     * The end point is first stored as width and height, and then the start is subtracted to turn
     * it into an offset. For example, (10, 20) to (110, 70) gives w = 100 and h = 50.
     */
    public void drawLine(double x1, double y1, double x2, double y2, int lineWidth, Color lineColor) {
        this.setX(x1);
        this.setY(y1);
        this.setWidth(x2);
        this.setHeight(y2);
        w -= x;
        h -= y;
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicType.LINE;
        rect = new RectangleD(x, y, w, h);
    }

    /**
     * Same as the double overload, but the fields are assigned directly instead of through the
     * setters.
     */
    public void drawLine(int x1, int y1, int x2, int y2, int lineWidth, Color lineColor) {

        this.x = x1;
        this.y = y1;
        this.w = x2;
        this.h = y2;
        w -= x;
        h -= y;
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicType.LINE;
        rect = new RectangleD(x, y, w, h);
    }

    /**
     * Draws pixels (i.e., individual dots) onto the screen, all in one color.
     * @param x1    x position, top-left.
     * @param y1    y position, top-left.
     * @param x2    x position, bottom-right (inclusive).
     * @param y2    y position, bottom-right (inclusive).
     * @param color Color to be used for all pixels.
     */
    public void drawPixels(double x1, double y1, double x2, double y2, Color color) throws Exception {

        // The bounds include both ends, so x1 = 0 and x2 = 9 give 10 pixels. The cast cuts off any
        // fractional span.
        int pixelsWidth = (int) ((x2 - x1) + 1);
        int pixelsHeight = (int) ((y2 - y1) + 1);
        byte[] pixelColors = new byte[pixelsWidth * pixelsHeight * 4];
        ColorB colorB = new ColorB(color);

        // Each pixel gets the same four bytes in R, G, B, A order. A 10 by 10 area therefore
        // becomes 400 bytes.
        for (int i = 0; i < pixelColors.length; i += 4) {
            pixelColors[i] = colorB.r;
            pixelColors[i + 1] = colorB.g;
            pixelColors[i + 2] = colorB.b;
            pixelColors[i + 3] = colorB.a;
        }

        drawPixels(x1, y1, x2, y2, pixelColors);
    }

    /**
     * Draws pixels (i.e., individual dots) onto the screen.
     * @param x1          x position, top-left.
     * @param y1          y position, top-left.
     * @param x2          x position, bottom-right (inclusive).
     * @param y2          y position, bottom-right (inclusive).
     * @param colorBytes  RGBA bytes, four per pixel; the length must match the area.
     */
    public void drawPixels(double x1, double y1, double x2, double y2, byte[] colorBytes) throws Exception {

        setX(x1);
        setY(y1);
        setWidth(x2);
        setHeight(y2);

        // Adding 1 makes the size include both corners, matching the byte count built by the Color
        // overload.
        w = (w - x) + 1;
        h = (h - y) + 1;

        graphicType = GraphicType.PIXELS;

        // The array must hold exactly four bytes for every pixel of the w by h area, or the call
        // throws an exception before anything else is stored.
        if (!(colorBytes.length == w * h * 4)) {
            throw new Exception("GraphicsControl.drawPixels: " + getName() +
                    "\nDimensions of array are incorrect.");
        }

        // The bytes are copied into a buffer allocated outside the Java heap. flip then sets its
        // position back to 0 and its limit to the data length, so the whole buffer can be read
        // when drawing.
        pixelColors = ByteBuffer.allocateDirect(colorBytes.length)
                .put(colorBytes);
        pixelColors.flip();
        rect = new RectangleD(x, y, w, h);

    }

    public void drawRectangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor) {
        this.setX(x);
        this.setY(y);
        this.setWidth(width);
        this.setHeight(height);
        this.backColor = new ColorB(backColor);
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicType.RECTANGLE;
        // The bounding box uses the aligned corner, so it matches where the rectangle is drawn
        // under the current alignment.
        rect = new RectangleD(getAlignedX(false), getAlignedY(false), w, h);
    }

    public void drawRectangle(double x, double y, double width, double height, XAlign xAlign, YAlign yAlign, Color backColor, int lineWidth, Color lineColor) {
        // The alignment is set before delegating, because the delegate reads it to compute rect.
        this.setXAlign(xAlign);
        this.setYAlign(yAlign);
        drawRectangle(x, y, width, height, backColor, lineWidth, lineColor);
    }

    public void drawRectangleRounded(double x, double y, double width, double height, double radius, Color backColor, int lineWidth, Color lineColor) {
        this.setX(x);
        this.setY(y);
        this.setWidth(width);
        this.setHeight(height);
        this.setRadius(radius);
        this.backColor = new ColorB(backColor);
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicType.RECTANGLEROUNDED;
        // The bounding box is the same as for a plain rectangle, since rounding only trims the
        // corners inside it.
        rect = new RectangleD(getAlignedX(false), getAlignedY(false), w, h); // radius not counted right now
    }

    public void drawRectangleRounded(double x, double y, double width, double height, double radius, XAlign xAlign, YAlign yAlign, Color backColor, int lineWidth, Color lineColor) {
        this.setXAlign(xAlign);
        this.setYAlign(yAlign);
        drawRectangleRounded(x, y, width, height, radius, backColor, lineWidth, lineColor);
    }

    public void drawTriangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor) {
        this.setX(x);
        this.setY(y);
        this.setWidth(width);
        this.setHeight(height);
        this.backColor = new ColorB(backColor);
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicType.TRIANGLE;
        // The box is taken from the non-centred aligned corner, even though drawing passes the
        // centre.
        rect = new RectangleD(getAlignedX(false), getAlignedY(false), w, h);
    }

    public void drawTriangle(double x, double y, double width, double height, XAlign xAlign, YAlign yAlign, Color backColor, int lineWidth, Color lineColor) {
        this.setXAlign(xAlign);
        this.setYAlign(yAlign);
        drawTriangle(x, y, width, height, backColor, lineWidth, lineColor);
    }

    public void drawCircle(double x, double y, double radius, Color backColor, int lineWidth, Color lineColor) {
        this.setX(x);
        this.setY(y);
        this.setRadius(radius);
        this.backColor = new ColorB(backColor);
        this.lineWidth = lineWidth;
        this.lineColor = new ColorB(lineColor);
        this.graphicType = GraphicType.CIRCLE;
        // The circle is centred on x, y, so x = 100, y = 100 with radius 20 gives the box (80, 80,
        // 40, 40).
        rect = new RectangleD(this.x - this.radius, this.y - this.radius, 2 * this.radius, 2 * this.radius);
    }

    public void setRadius(double value) {
        // The unscaled value is kept so init can rescale it, and the current radius is set from it
        // with cX right away.
        this.radiusOrig = value;
        this.radius = cX(value);
    }

    public void setBackColor(Color backColor) {
        this.backColor = new ColorB(backColor);
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = new ColorB(lineColor);
    }
}
