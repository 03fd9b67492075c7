/*
 * A page that runs code instead of showing content. init stamps the start and onset times, runs
 * load on the code object set by setPageParent, then stamps offset and end and marks the page
 * ENDED, all within one call. The other methods forward to the experiment's flow for jumps, to its
 * results for storing and reading values, and to the parent UserList for trial items, which
 * requires a parent.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.Results;
import cyvavo.engine.Timing;

public class Code extends Page {

    public Code(String name, ExperimentBuild experimentBuild, UserList parent) {
        super(name, experimentBuild, parent, ControlType.CODE);
        experiment = experimentBuild;
        this.parent = parent;
        events = experimentBuild.events;
    }

    public ExperimentBuild experiment;
    /**
     * Holds the object whose load is run by init; setPageParent must set it before init is called.
     */
    protected Code pageParent;

    public UserList getParent() {
        return parent;
    }

    public Events getEvents() {
        return this.events;
    }

    public void setMouseDownEnabled(boolean enabled) {
        // The setting is static on Events, so it is not tied to this page.
        Events.setMouseDownEnabled(enabled);
    }

    public Status getStatus() {
        return status;
    }

    public void load() throws Exception {
    }

    public void frame() {
    }

    public void frameFunc() throws Exception {
    }

    /**
     * The timestamps are taken around load, so onset-to-offset measures how long the code took to
     * run.
     */
    public void init() throws Exception {

        try {
            start = Timing.getTimeStamp();
            onset = start;
            pageParent.load();
            offset = Timing.getTimeStamp();
            end = offset;
            status = Status.ENDED;

        } catch (Exception ex) {
            // Any failure is rethrown with the page name prefixed. The original message is used if
            // it has one, otherwise the exception's toString, so the text is never "null".
            throw new Exception(name + ": Init\n" + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
        }
    }

    public boolean getInvalidate() {
        return invalidate;
    }

    public void setInvalidate(boolean value) {
        invalidate = value;
    }

    public void finishFunc() throws Exception {
    }

    public void setPageParent(Code code) {
        this.pageParent = code;
    }

    public void jumpTo(String targetObject) throws Exception {
        experiment.flow.jumpTo(targetObject);
    }

    public void jumpToEndTrial() throws Exception {
        experiment.flow.jumpToEndOfTrial();
    }

    public void checkResponse() throws Exception {

    }

    public String getTrialItem(int trialIndex, String item) throws Exception {
        if (parent == null) throw new Exception("Page has no parent.");

        return parent.getTrialItem(trialIndex, item);
    }

    public String getCurTrialItem(String item) throws Exception {
        if (parent == null) throw new Exception("Page has no parent.");

        return parent.getCurTrialItem(item);
    }

    /**
     * Inside a list, the key gets the list name as a prefix, so key "rt" in list "list1" is stored
     * as "list1.rt".
     */
    public void setCurTrialItem(String key, String value) throws Exception {
        if (this.getParent() != null) key = this.getParent().getName() + "." + key;
        experiment.results.storeTrialItem(key, value);
    }

    public void setUserData(String key, String value) {
        this.userData.put(key, value);
    }

    public String getUserData(String key) throws Exception {
        // A key that is missing throws an exception instead of returning null.
        if (!userData.containsKey(key))
            throw new Exception("Page: " + name + "\ngetUserData: can`t find key\n" + key);
        return userData.get(key);
    }

    public String getResultsByKey(String key) {
        return experiment.results.getResults(key);
    }

    public Results getResults() {
        return experiment.results;
    }

    public void quitWithoutSaving() {
        experiment.quitExperimentWithoutSaving();
    }

    public void cleanup() {
    }

    /**
     * A page with no parent goes to results with addPage, and a page inside a list goes there with
     * storePage.
     */
    public void saveResults() throws Exception {
        end = Timing.getTimeStamp();
        if (parent == null) {
            experiment.results.addPage(this);
        } else {
            experiment.results.storePage(this);
        }
    }

}
