/*
 * Holds the process-wide display settings as static fields with getters and setters: graphics
 * driver, vertical sync, screen width, screen height and full-screen flag. The setters store
 * values without checks, and the size setters take a double that is narrowed to float.
 */
package cyvavo.engine.graphics;

public class Graphics {

    private static IGraphics.GraphicsDriver graphicsDriver = IGraphics.GraphicsDriver.OPENGL_NVG;

    public static IGraphics.GraphicsDriver getGraphicsDriver() {
        return graphicsDriver;
    }

    public static void setGraphicsDriver(IGraphics.GraphicsDriver graphicsDriver) {
        Graphics.graphicsDriver = graphicsDriver;
    }

    private static IGraphics.VertSync vertSync = IGraphics.VertSync.WAIT_1;

    public static IGraphics.VertSync getVertSync() {
        return vertSync;
    }

    public static void setVertSync(IGraphics.VertSync vertSync) {
        Graphics.vertSync = vertSync;
    }

    /**
     * Defaults to 0.4 and screenHeight to 0.75 until a setter is called.
     */
    private static float screenWidth = 0.4f;

    public static float getScreenWidth() {
        return screenWidth;
    }

    /**
     * The cast to float drops precision beyond what a float holds.
     */
    public static void setScreenWidth(double screenWidth) {
        Graphics.screenWidth = (float) screenWidth;
    }

    private static float screenHeight = 0.75f;

    public static float getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(double screenHeight) {
        Graphics.screenHeight = (float) screenHeight;
    }

    private static boolean fullScreen = false;

    public static boolean getFullScreen() {
        return fullScreen;
    }

    public static void setFullScreen(boolean fullScreen) {
        Graphics.fullScreen = fullScreen;
    }
}
