/*
 * Holds one integer sample, with pupil and gaze values in two-element arrays, one slot per eye.
 */
package cyvavo.engine.controls.eyetracking.srresearch;

public class ISample {
    
    //sample data structure
    public long time;
    public int flags;
    public int[] pa = new int[2];
    public short[] gx = new short[2];
    public short[] gy = new short[2];
    public int status;
}
