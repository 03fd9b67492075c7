/*
 * Opens a resizable Swing frame at a fixed start position and size, holding a line-wrapping text
 * area inside a scroll pane, and shows it as soon as it is built. Callers then replace or empty
 * the whole text through setText and clearText, while the other methods pass window settings
 * straight to the frame.
 */
package cyvavo.engine.output;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class OutputWindow extends JFrame {
    String title = "Output window";
    JTextArea textArea;
    JScrollPane scrollPane;

    public OutputWindow() throws IOException {

        setTitle(title);
        // set bounds
        int width = 800;
        int height = 600;
        setBounds(100, 100, width, height);
        // Disposing rather than exiting lets the rest of the program keep running when this window
        // is closed.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setResizable(true);

        // The icon is read through the class loader, so the PNG must be on the classpath under
        // cyvavo/icons.
        Image icon = ImageIO.read(this.getClass().getClassLoader().getResource("cyvavo/icons/EDOrigBold.png"));
        this.setIconImage(icon);
        setDefaultLookAndFeelDecorated(true);

        textArea = new JTextArea();
        textArea.setFont(new Font("Arial", Font.PLAIN, 15));
        textArea.setLineWrap(true);
        scrollPane = new JScrollPane(textArea);
        add(scrollPane);
        // Made visible at the end of the constructor, so creating the window is enough to display
        // it.
        setVisible(true);
    }

    public void setText(String s) {
        textArea.setText(s);
    }

    public void clearText() {
        textArea.setText("");
    }

    public void setLineWrap(boolean wrap) {
        textArea.setLineWrap(wrap);
    }

    /**
     * Loads the image from a file path through the default toolkit, unlike the classpath lookup
     * the constructor uses.
     */
    public void setIconImage(String icon) {
        Image image = Toolkit.getDefaultToolkit().getImage(icon);
        super.setIconImage(image);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
    }

    public void setLocation(int x, int y) {
        super.setLocation(x, y);
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

}
