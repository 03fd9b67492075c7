/*
 * Holds an RGBA color as four bytes and turns it into 0..1 float channels, a NanoVG color, or
 * uppercase hex text.
 */
package cyvavo.engine.utils;

import java.awt.Color;

import org.lwjgl.nanovg.NVGColor;

public class ColorB {
  /**
   * Channels are stored as signed bytes, so 255 is held as -1, and every getter masks with 0xFF to
   * get 0..255 back.
   */
  public byte r,g,b,a;

  public ColorB(int r,int g,int b,int a) {
    this.r=(byte)r; this.g=(byte)g; this.b=(byte)b; this.a=(byte)a;
  }

  public ColorB(Color color) {
    // With a null color all four channels stay 0.
    if (color != null) {
      r=(byte)color.getRed(); g=(byte)color.getGreen(); b=(byte)color.getBlue(); a=(byte)color.getAlpha();
    }
  }

  public float getR() {
    return (r & 0xFF)/255.0f;
  }

  public float getG() {
    return (g & 0xFF)/255.0f;
  }

  public float getB() {
    return (b & 0xFF)/255.0f;
  }

  public float getA() {
    return (a & 0xFF)/255.0f;
  }

  public NVGColor getNVG() {
    NVGColor color=NVGColor.create();
    color.r(getR()); color.g(getG()); color.b(getB()); color.a(getA());
    return color;
  }

  public String getHexStr() {
    // Byte arguments to %02x print as two unsigned hex digits, so -1 gives FF; alpha is left out.
    return String.format("#%02x%02x%02x",r,g,b).toUpperCase();
  }

  public String getJavaHexStr() {
    return String.format("0x%02x%02x%02x",r,g,b).toUpperCase();
  }

  public static String getJavaHexStr(Color color) {
    return String.format("0x%02x%02x%02x",color.getRed(),color.getGreen(),color.getBlue()).toUpperCase();
  }

}
