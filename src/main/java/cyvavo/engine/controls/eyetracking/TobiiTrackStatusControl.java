package cyvavo.engine.controls.eyetracking;

import cyvavo.engine.controls.BaseControl;

import eyetracking.tobii.Tobii;

/**
 * Shows the eyes as the tracker sees them. GraphicsNanoVG starts and renders it only while a
 * tracker is enabled.
 */
public class TobiiTrackStatusControl extends BaseControl {

    public enum Status {
        IDLE, RUNNING, STOPPED
    }

    Status status = Status.IDLE;

    public TobiiTrackStatusControl(String name) {
        super(ControlType.EYETRACKER_TOBII_TRACKSTATUS, name);
    }

    public Status getStatus() {
        return status;
    }

    public void start() {
        status = Status.RUNNING;
    }

    /**
     * Without a tracker there is no eye data to draw, so the control stops.
     */
    public void render() {
        if (!Tobii.getEnabled())
            status = Status.STOPPED;
    }
}
