/*
 * Declares the rendering contract the engine works against: window and render-loop control,
 * cursor, fonts and named text blocks, images, primitive shapes, text drawing and measuring, frame
 * and off-screen buffer handling. It also defines the two enums that Graphics uses as its setting
 * types. Most drawing calls come in pairs with the same geometry parameters, one taking ColorB and
 * one taking java.awt.Color. Text drawing and measuring calls return a RectangleD.
 */
package cyvavo.engine.graphics;

import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.TextControl;
import cyvavo.engine.graphics.openglnanovg.htmlParser.HTMLParser;
import cyvavo.engine.graphics.vsynclistener.VSyncListenerInitiator;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;
import cyvavo.engine.utils.RectangleInt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public interface IGraphics {

    /**
     * Graphics defaults to WAIT_1.
     */
    public static enum VertSync {
        OFF, WAIT_1, WAIT_2
    }

    /**
     * A single driver constant; Graphics starts with OPENGL_NVG.
     */
    public static enum GraphicsDriver {
        OPENGL_NVG
    }

    void init(boolean mapMouseToOculus) throws Exception;

    public void renderLoop() throws Exception;

    public void setFinished(boolean value);

    public void checkForEnd();

    public boolean checkForExit();

    public void setContinuousRenderingBusy(boolean value);

    public void setScreenShot();

    public void hideCursor();

    public void disableCursor();

    public void showCursor();

    public Point getCursorPosition();

    VSyncListenerInitiator getVSyncListenerInitiator();

    public void cleanup() throws Exception;

    int getWidth();

    int getHeight();

    /**
     * Takes both a name and a path, the same two values that FontRec holds.
     */
    void addFont(String fontName, String fontPath) throws Exception;

    /**
     * Takes the FontPreload object, which exposes its collected FontRec entries through getFonts.
     */
    void preloadFonts(FontPreload fontPreload) throws Exception;

    /**
     * Text blocks are stored under a name; hasTextBlock tests for a name, while
     * getTextFromTextBlock is declared to throw.
     */
    void addTextBlock(String name, String text) throws Exception;

    boolean hasTextBlock(String name);

    String getTextFromTextBlock(String name) throws Exception;

    void removeTextBlock(String name);

    /**
     * Returns an int handle, which drawImage, removeImage and getImageSize take as their image
     * argument.
     */
    int addImage(String path) throws Exception;

    void drawImage(int image, double x, double y, double width, double height, ColorB color, float radius);

    void removeImage(int image);

    /**
     * The size is returned as a list of Integer rather than as a rectangle type.
     */
    ArrayList<Integer> getImageSize(int image);

    /**
     * Rectangle overloads take either x, y, width and height or a RectangleD; the RectangleInt
     * form exists only with Color, not ColorB.
     */
    void drawRectangle(double x, double y, double width, double height, ColorB fillColor, int borderWidth,
                    ColorB borderColor);

    void drawRectangle(double x, double y, double width, double height, Color fillColor, int borderWidth,
                    Color borderColor);

    void drawRectangle(RectangleD rectangle, ColorB fillColor, int borderWidth, ColorB borderColor);

    void drawRectangle(RectangleD rectangle, Color fillColor, int borderWidth, Color borderColor);

    void drawRectangle(RectangleInt rectangle, Color fillColor, int borderWidth, Color borderColor);

    /**
     * Gradient forms add an end color after the fill color and take only a RectangleD.
     */
    void drawRectangleGradient(RectangleD rectangle, ColorB fillColor, ColorB endColor, int borderWidth,
                    ColorB borderColor);

    void drawRectangleGradient(RectangleD rectangle, Color fillColor, Color endColor, int borderWidth,
                    Color borderColor);

    /**
     * The corner radius comes right after the height, before the colors.
     */
    void drawRectangleRounded(double x, double y, double width, double height, double radius, ColorB fillColor,
                    int borderWidth, ColorB borderColor);

    void drawRectangleRounded(double x, double y, double width, double height, double radius, Color fillColor,
                    int borderWidth, Color borderColor);

    /**
     * This overload and the next share their leading parameter types; only the trailing int angle
     * tells them apart.
     */
    void drawTriangle(double x, double y, double width, double height, ColorB fillColor, int borderWidth,
                    ColorB borderColor, int angle);

    void drawTriangle(double x, double y, double width, double height, ColorB fillColor, int borderWidth,
                    ColorB borderColor);

    void drawTriangle(double x, double y, double width, double height, Color fillColor, int borderWidth,
                    Color borderColor);

    void drawTriangle(double x, double y, double width, double height, Color fillColor, int borderWidth,
                    Color borderColor, int angle);

    /**
     * Circles take a center-style x and y plus a radius instead of width and height.
     */
    void drawCircle(double x, double y, double radius, ColorB fillColor, int borderWidth, ColorB borderColor);

    void drawCircle(double x, double y, double radius, Color fillColor, int borderWidth, Color borderColor);

    /**
     * Lines take the same x, y, width and height shape as rectangles, plus a line width.
     */
    void drawLine(double x, double y, double width, double height, int lineWidth, ColorB color);

    void drawLine(double x, double y, double width, double height, int lineWidth, Color color);

    /**
     * Takes only geometry and a ByteBuffer; there is no format or stride parameter.
     */
    void drawPixels(double x, double y, double width, double height, ByteBuffer data);

    /**
     * Has the same parameter list as the next drawText overload; only the method name tells them
     * apart.
     */
    RectangleD drawHTMLText(String name, double x, double y, double width, double height, Font font,
                    ColorB colorText, ColorB backColor, TextControl.HorizAlign horizAlign,
                    TextControl.VertAlign vertAlign, ColorB borderColor, int borderWidth, HTMLParser htmlParser);

    RectangleD drawText(String name, double x, double y, double width, double height, Font font, ColorB colorText,
                    ColorB backColor, TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign,
                    ColorB borderColor, int borderWidth, HTMLParser htmlParser);

    /**
     * Adds XAlign and YAlign, horizontal and vertical margins, and a useMetrics flag to the
     * shorter drawText.
     */
    RectangleD drawText(String name, double x, double y, double width, double height, BaseControl.XAlign xAlign,
                    BaseControl.YAlign yAlign, Font font, ColorB colorText, ColorB backColor,
                    TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign, ColorB borderColor,
                    int borderWidth, double marginHoriz, double marginVert, boolean useMetrics,
                    HTMLParser htmlParser);

    /**
     * Same as the overload above plus a trailing radius, the background's corner radius.
     */
    RectangleD drawText(String name, double x, double y, double width, double height, BaseControl.XAlign xAlign,
                    BaseControl.YAlign yAlign, Font font, ColorB colorText, ColorB backColor,
                    TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign, ColorB borderColor,
                    int borderWidth, double marginHoriz, double marginVert, boolean useMetrics,
                    HTMLParser htmlParser, double radius);

    /**
     * This overload takes a name, position and height; the next one measures raw text against a
     * width only.
     */
    RectangleD measureText(String name, double x, double y, double width, double height, Font font,
                    TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign);

    RectangleD measureText(String text, double width, Font font, TextControl.HorizAlign horizAlign,
                    TextControl.VertAlign vertAlign);

    double measureSpace(Font font);

    RectangleD measureDropDown(String name, double x, double y, double width, double height, Font font,
                    TextControl.HorizAlign horizAlign, TextControl.VertAlign vertAlign);

    /**
     * Unlike drawText, this takes float coordinates and returns nothing.
     */
    public void drawLabel(String text, float x, float y, float width, float height, TextControl.HorizAlign horizAlign,
                    TextControl.VertAlign vertAlign, Font font, ColorB colorLabel);

    void drawTextBox(String text, double x, double y, double width, double height, Font font, ColorB colorText,
                    ColorB backColor);

    void drawTextBox(String text, double x, double y, double width, double height, Font font, Color colorText,
                    Color backColor);

    /**
     * The slider value is a float; this is one of the few drawing calls declared to throw.
     */
    void drawSlider(float value, float x, float y, float width, float height, ColorB sliderBGColor,
                    ColorB sliderFGColor, ColorB sliderButtonBorder, int border) throws Exception;

    /**
     * The overload without arguments is declared to throw, and the Color overload is not.
     */
    void clearFrame() throws Exception;

    void clearFrame(Color clearColor);

    void beginFrame();

    void endFrame();

    void swapBuffers() throws Exception;

    void pollEvents();

    void copyBuffer();

    void fboCreate();

    /**
     * fboBeginFrame comes with a ColorB argument and without one.
     */
    void fboBeginFrame(ColorB color);

    void fboBeginFrame();

    void fboEndFrame();

    void fboDelete();

    void imageToFBO();

    void fillPaint();

    void fill();

    void setSwap(boolean value);

    boolean getRepaint();

    /**
     * Computes a RectangleD from the text, font, position and width.
     */
    RectangleD getBounds(double x, double y, double width, Font font, String text);

    int getRefreshRate();

    void drawColorwheel(float x, float y, float w, float h);

}
