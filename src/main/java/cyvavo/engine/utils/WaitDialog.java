/*
 * Shows one always-on-top window with a centred text label and an icon loaded from the classpath.
 * Its title, text, size and font come from the fields that the three chained constructors set,
 * with defaults of 300 by 300 pixels and font size 24. show() creates the frame, so it must run
 * before close() or isOpen(). Closing the window with its close button ends the whole JVM.
 */
package cyvavo.engine.utils;

import java.awt.Font;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class WaitDialog {
	String header;
	String text;
	int width = 300;
	int height = 300;
	int fontSize = 24;
	int fontStyle = Font.PLAIN;
	JFrame frame;

	public WaitDialog(String header, String text, int fontStyle) {
		this.header = header;
		this.text = text;
		this.fontStyle = fontStyle;
	}

	public WaitDialog(String header, String text, int fontStyle, int width, int height) {
		this(header, text, fontStyle);
		this.width = width;
		this.height = height;

	}

	public WaitDialog(String header, String text, int fontStyle, int width, int height, int fontSize) {
		this(header, text, fontStyle, width, height);
		this.fontSize = fontSize;
	}

	public void show() {
		this.frame = new JFrame(header);
		this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.frame.setAlwaysOnTop(true);
		this.frame.setSize(width, height);
		// The icon is looked up by classpath path through the system class loader.
		URL url = ClassLoader.getSystemClassLoader().getResource("cyvavo/icons/EDOrigBold.png");
		ImageIcon icon = new ImageIcon(url);
		frame.setIconImage(icon.getImage());
		JLabel label = new JLabel(text);

		// Keeps the label's default font family and replaces only its style and size.
		label.setFont(new Font(label.getFont().getFontName(), fontStyle, fontSize));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);
		this.frame.add(label);

		this.frame.setVisible(true);
	}

	public void close() {
		this.frame.dispose();
	}

	public boolean isOpen() {
		return this.frame.isVisible();
	}

}
