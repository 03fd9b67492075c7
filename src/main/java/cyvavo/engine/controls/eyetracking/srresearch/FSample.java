/*
 * Holds one floating-point sample with per-eye pupil and gaze arrays, plus x, y and p set for one
 * eye.
 */
package cyvavo.engine.controls.eyetracking.srresearch;

//sample data structure
public class FSample {
    public long time;
    public int flags;
    public float[] pa = new float[2];
    public float[] gx = new float[2];
    public float[] gy = new float[2];
    public int status;
    public double x, y;
    public double p;
}
