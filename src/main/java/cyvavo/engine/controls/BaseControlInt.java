package cyvavo.engine.controls;

import cyvavo.engine.ExperimentBuild;

/**
 * Gives a control access to experiment-wide actions (cursor, redirect, subject, quitting, saving)
 * by forwarding each call to the experiment passed in at construction.
 */
public class BaseControlInt extends BaseControl {

    public BaseControlInt(ControlType controlType, String name, ExperimentBuild experiment) {
        super(controlType, name);
        this.experiment = experiment;
    }

    /**
     * Set only in the constructor, and every method below goes through it, so a null experiment
     * fails on the first call.
     */
    ExperimentBuild experiment;

    /**
     * Hides the mouse cursor for use within the experiment.
     */
    public void hideCursor() {
        experiment.events.hideCursor();
    }

    /**
     * Shows the mouse cursor for use within the experiment.
     */
    public void showCursor() {
        experiment.events.showCursor();
    }

    /**
     * Specifies an URL that will be forwarded to.
     */
    public void setRedirectURL(String url) {
        experiment.setRedirectURL(url);
    }

    public String getURLParameter(String subjID) {
        return experiment.getURLParameter(subjID);
    }

    public void setSubject(String subjID) {
        experiment.setSubject(subjID);
    }

    public void setSubject(int subjID) {
        experiment.setSubject(subjID);
    }

    /**
     * Quits the experiment immediately.
     */
    public void quitExperiment() throws Exception {
        experiment.quitExperiment();
    }

    public void quitExperimentWithoutSaving() throws Exception{
        experiment.quitExperimentWithoutSaving();
    }

    /**
     * Immediately saves the current results so far.
     */
    public void saveNow() {
        experiment.saveNow();
    }

    /**
    * Saves the results in advance.
    */
    public void saveInAdvance() {
        experiment.saveInAdvance();
    }

}
