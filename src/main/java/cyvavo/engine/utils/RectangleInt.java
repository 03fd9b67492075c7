/*
 * Integer rectangle stored as two corners, convertible to and from the origin-plus-size
 * RectangleD.
 */
package cyvavo.engine.utils;

public class RectangleInt {

  public int x1,y1,x2,y2;

  public RectangleInt() {

  }

  public RectangleInt(int x1,int y1,int x2,int y2) {
    this.x1=x1; this.y1=y1; this.x2=x2; this.y2=y2;
  }

  public RectangleInt(RectangleD rect) {
    // Origin and size are each rounded up on their own: x 1.2, width 3.5 gives x1 2 and x2 6.
    x1=(int)Math.ceil(rect.x); y1=(int)Math.ceil(rect.y);
    x2=x1+(int)Math.ceil(rect.width); y2=y1+(int)Math.ceil(rect.height);
  }

  @Override
  public String toString() {
    return toString(", ");
  }

  public String toString(String delimiter) {
    return String.format("[%1$d%5$s%2$d%5$s%3$d%5$s%4$d]",x1,y1,x2,y2,delimiter);
  }

  public RectangleD toRectangleD() {
    return new RectangleD(x1,y1,x2-x1,y2-y1);
  }

  public RectangleInt inflate(double value) {
    // Arithmetic is in double and the casts truncate toward zero: x1 3, x2 7, value 0.5 gives x1
    // 2, x2 7.
    x1=(int)(x1-value); y1=(int)(y1-value); x2=(int)(x2+value); y2=(int)(y2+value);
    return this;
  }

  public RectangleInt deflate(double value) {
    x1=(int)(x1+value); y1=(int)(y1+value); x2=(int)(x2-value); y2=(int)(y2-value);
    return this;
  }
}
