package cyvavo.engine.web;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Opens a URL, or a file path, in the system's browser. A failure is only reported, so the
 * experiment goes on.
 */
public class Browser {

    public Browser(String path) {
        try {
            URI uri = path.contains("://") ? new URI(path) : new File(path).toURI();
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
            } else {
                new ProcessBuilder("xdg-open", uri.toString()).inheritIO().start();
            }
        } catch (Exception ex) {
            System.err.println("Browser: can`t open " + path + "\n" + ex);
        }
    }
}
