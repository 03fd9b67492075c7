package cyvavo.engine.controls.eyetracking;

import cyvavo.engine.controls.BaseControl;

import eyetracking.tobii.Tobii;

/**
 * Runs the tracker's calibration. GraphicsNanoVG starts it only while a tracker is enabled.
 */
public class TobiiCalibrateControl extends BaseControl {

    public enum Status {
        IDLE, RUNNING, STOPPED
    }

    Status status = Status.IDLE;

    public TobiiCalibrateControl(String name) {
        super(ControlType.EYETRACKER_TOBII_CALIBRATE, name);
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Without a tracker there is nothing to calibrate, so the control stops at once.
     */
    public void start() {
        status = Tobii.getEnabled() ? Status.RUNNING : Status.STOPPED;
    }
}
