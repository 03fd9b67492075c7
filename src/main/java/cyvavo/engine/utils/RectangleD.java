/*
 * Axis-aligned rectangle in doubles, stored as origin plus size.
 */
package cyvavo.engine.utils;

public class RectangleD {

  public double x,y,width,height;

  public RectangleD() {

  }

  public RectangleD(double x,double y,double w,double h) {
    this.x=x; this.y=y; width=w; height=h;
  }

  /**
   * Grows each side by value in place, keeping the centre, and returns this for chaining: x 10,
   * width 20, value 5 gives x 5, width 30.
   */
  public RectangleD inflate(double value) {
    x=x-value; y=y-value; width=width+2*value; height=height+2*value;
    return this;
  }

  public RectangleD deflate(double value) {
    x=x+value; y=y+value; width=width-2*value; height=height-2*value;
    return this;
  }

  @Override
  public String toString() {
    return toString(", ");
  }

  public String toString(String delimiter) {
    return String.format("%1$f%5$s%2$f%5$s%3$f%5$s%4$f",x,y,width,height,delimiter);
  }
}
