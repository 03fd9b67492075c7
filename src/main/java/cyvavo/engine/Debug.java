package cyvavo.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Debug log. It is written only when the run is started with -Ddebug=true, to results/debug.txt,
 * so the timing trace that pages and the render loop write every frame costs nothing otherwise.
 */
public class Debug {

    static final boolean enabled = Boolean.getBoolean("debug");
    static PrintWriter writer;

    /**
     * Timing trace of the runtime itself: a milestone name and its timestamp.
     */
    public static void writeLineInternal(String s) {
        writeLine(s);
    }

    public static synchronized void writeLine(String s) {
        if (!enabled) {
            return;
        }
        try {
            if (writer == null) {
                new File("results/").mkdir();
                writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream("results/debug.txt", true), StandardCharsets.UTF_8), true);
            }
            writer.println(s);
        } catch (Exception ex) {
            System.err.println("Debug: " + ex.getMessage());
        }
    }
}
