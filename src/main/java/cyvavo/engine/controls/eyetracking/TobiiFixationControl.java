package cyvavo.engine.controls.eyetracking;

import cyvavo.engine.controls.TextControl;

import eyetracking.tobii.Tobii;

/**
 * A fixation text (e.g. a cross) shown until the tracker reports a fixation on it. Its text is
 * evaluated like a TextControl's.
 */
public class TobiiFixationControl extends TextControl {

    public enum Status {
        IDLE, RUNNING, STOPPED
    }

    Status status = Status.IDLE;

    public TobiiFixationControl(String name) {
        super(name);
        controlType = ControlType.EYETRACKER_TOBII_FIXATION;
    }

    public Status getStatus() {
        return status;
    }

    public void start() {
        status = Status.RUNNING;
    }

    /**
     * Draws the text; without a tracker no fixation can come, so the control stops.
     */
    public void render() throws Exception {
        getGraphicUpdatedControl();
        if (!Tobii.getEnabled())
            status = Status.STOPPED;
    }
}
