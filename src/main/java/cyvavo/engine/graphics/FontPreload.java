/*
 * Collects the fonts a program needs before rendering. The constructor snapshots the installed
 * system fonts by their US-locale names, and parseText scans source text for font constructor or
 * set-font calls and records each literal font name as a FontRec. Both tables are static, so
 * constructing a new instance clears whatever earlier instances gathered, and containsFont and
 * isInstalledFonts read those shared tables. getFontPath builds a .ttf path from a platform font
 * directory on Windows and macOS and throws on every other platform.
 */
package cyvavo.engine.graphics;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lwjgl.system.Platform;

public class FontPreload {

    /**
     * Keyed by the name as written in the parsed text with quotes removed; FontRec derives the
     * file path from it.
     */
    static Hashtable<String, FontRec> allFonts = new Hashtable<>();
    /**
     * Keyed by getFontName(Locale.US), so isInstalledFonts needs that full face name.
     */
    static HashMap<String, Font> allInstalledFonts = new HashMap<>();

    public FontPreload() throws Exception {

        allInstalledFonts.clear();
        allFonts.clear();

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font[] fonts = ge.getAllFonts();
        for (Font font : fonts) {
            allInstalledFonts.put(font.getFontName(Locale.US), font);
        }
    }

    public static boolean isInstalledFonts(String fontName) {
        return allInstalledFonts.containsKey(fontName);
    }

    public static String getFontPath(String fontName) throws Exception {
        if (Platform.get() == Platform.WINDOWS) {
            // Uses the directory in the SystemRoot environment variable.
            return System.getenv().get("SystemRoot") + "/Fonts/" + fontName + ".ttf";
        }
        else if (Platform.get() == Platform.MACOSX) {
            return "/System/Library/Fonts/" + fontName + ".ttf";
        }
        else if (Platform.get() == Platform.LINUX) {
            // Linux throws the same error as any unmatched platform.
            throw new Exception("Can't find font path");
        }
        throw new Exception("Can't find font path");
    }

    // add font ----------------------------------------------------------------
    public void addFont(String fontName) throws Exception {
        // The first add wins, so a name that occurs many times builds only one FontRec.
        if (!allFonts.containsKey(fontName)) {
            allFonts.put(fontName, new FontRec(fontName));
        }
    }

    // get fonts ---------------------------------------------------------------
    public Hashtable<String, FontRec> getFonts() {
        return allFonts;
    }

    public static boolean containsFont(String fontName) {
        return allFonts.containsKey(fontName);
    }

    // parse fonts -------------------------------------------------------------
    public void parseText(String[] text) throws Exception {
        try {
            String s = String.join("\n", text);
            // "." excludes line breaks, so a call must sit on one line; e.g. new Font("Arial", 0,
            // 12); yields three arguments. A set-call that is given a new Font is left to the
            // constructor's match, and a call given a single variable is skipped.
            Pattern p = Pattern.compile("\\s*(new\\s+|set\\s*[A-Za-z_-]*)Font\\s*\\((?!\\s*new\\s+Font\\b|\\s*[\\w.]+\\s*\\);)(.*)\\);");
            Matcher m = p.matcher(s);
            while (m.find()) {
                // The split ignores quotes and nesting, so a name containing a comma or an
                // argument with its own commas changes the count and throws.
                String[] arg = m.group(2).split(",");
                if (arg.length != 3) {
                    throw new Exception("argument count doesn`t match\n" + m.group(1));
                }
                arg[0] = arg[0].replace("\"", "").trim();
                // Arguments that start with "this." refer to fields rather than literal names, so
                // they are not added.
                if (!arg[0].startsWith("this.")) {
                    addFont(arg[0]);
                }
            }
        }
        catch (Exception ex) {
            // Any failure, including one from FontRec, is rethrown with a "FontPreload:" prefix
            // and its message only.
            throw new Exception("FontPreload:\n" + ex.getMessage());
        }
    }
}
