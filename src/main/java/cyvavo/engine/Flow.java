/*
 * Steps an experiment through an ordered list of root objects (pages, code and lists), tracking
 * the current root index and whether that object is a list being stepped through. checkStatus is
 * the polling entry point: it reads the shared run status, then moves the current page through
 * INIT, FRAME, EVENTRECEIVED and ENDED, saving results and calling nextObject or doJump once the
 * page has ended. The jump request methods only record a jump kind, target and save mode and set
 * the status to JUMP. doJump applies that request after the current page ends. Running past the
 * last root object switches to SAVING and saves the experiment.
 */
package cyvavo.engine;

import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.Code;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.UserList;

import java.util.ArrayList;

public class Flow {

    ExperimentBuild experiment;
    ArrayList<BaseControl> objects = new ArrayList<>();
    /**
     * The value -1 means the flow has not started yet, and getCurPage returns null until the first
     * nextObject call.
     */
    int index = -1;
    /**
     * When true, the object at index is a UserList, and the current page comes from that list
     * rather than from objects.
     */
    protected boolean inList = false;
    /**
     * Set to true on every page change in this class; nothing here sets it back to false.
     */
    public boolean pageInvalid = false;

    /**
     * Status of the experiment
     */
    public enum Status {
        IDLE,
        USERDATA,
        RUNNING,
        SAVING,
        FINISHED,
        ERROR,
        CANCEL_NOSAVING,
        JUMP
    }

    /**
     * Static, so every Flow instance and every caller shares one run status.
     */
    public static Status currentStatus = Status.IDLE;

    public static Status getStatus() {
        return currentStatus;
    }

    public static void setStatus(Status status) {
        currentStatus = status;
    }

    String jumpObject = "";
    /**
     * Holds a root index for a PAGE jump but a trial index for a GOTOTRIAL jump.
     */
    int jumpIndex = -1;

    public enum JumpStatus {
        NONE,
        PAGE,
        TRIAL,
        FIRSTTRIAL,
        LASTTRIAL,
        PREVTRIAL,
        GOTOTRIAL,
        REPEATTRIAL,
        OUTOFLIST,
        STARTOFTRIAL,
        ENDOFTRIAL,
    }

    JumpStatus jumpStatus = JumpStatus.NONE;
    /**
     * Save mode passed to the parent list for trial jumps; doJump resets it to NOSAVE.
     */
    UserList.SaveCurTrial jumpSaveCurTrial = UserList.SaveCurTrial.NOSAVE;

    public Flow(ExperimentBuild experiment) {
        this.experiment = experiment;
    }

    /**
     * For example, with objects [A, L, B] where list L has two pages, the calls go A, L page 1, L
     * page 2, B, then past the end to SAVING; a list only hands control back once its next()
     * returns false.
     */
    public void nextObject() throws Exception {
        pageInvalid = true;
        if (inList) {
            inList = ((UserList) objects.get(index)).next();
            if (inList) {
                getCurPage().status = Page.Status.INIT;
                return;
            }
        }
        // Once index passes the end it stays at objects.size().
        index++;
        if (index >= objects.size()) {
            setStatus(Status.SAVING);
            experiment.save();
            return;
        }
        if (objects.get(index).controlType == BaseControl.ControlType.LIST) {
            // if at the start of a list, list not empty,
            // then run the first page
            if (((UserList) objects.get(index)).getPageCount() > 0) {
                inList = true;
                // A list with pages can still report no page to run, so it is skipped by recursing
                // to the next root object.
                if (!((UserList) objects.get(index)).next()) {
                    inList = false;
                    nextObject();
                    return;
                }
            } else {
                // empty list, go one page ahead
                nextObject();
                return;
            }
        }
        // INIT makes checkStatus call init on the new page before its frames run.
        getCurPage().status = Page.Status.INIT;
    }

    /**
     * Inside a list this only steps back within the list and never leaves it. At root level it
     * stops at index 0, and a list stepped back into starts from its beginning.
     */
    public void prevObject() throws Exception {
        pageInvalid = true;
        if (inList) {
            ((UserList) objects.get(index)).prev();
            getCurPage().status = Page.Status.INIT;
            return;
        }
        index--;
        // At the first root object, going back shows that object again.
        if (index < 0) {
            index = 0;
        }
        if (objects.get(index).controlType == BaseControl.ControlType.LIST) {
            inList = true;
            ((UserList) objects.get(index)).resetList();
        }
        getCurPage().status = Page.Status.INIT;
    }

    /**
     * Only the first root object with a matching name is used. The move is not made here: doJump
     * applies it under case PAGE after the current page ends. When nothing matches, the exception
     * is thrown and no jump state is changed.
     */
    public void jumpToRootPage(String targetObject) throws Exception {
        boolean found = false;
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).getName().equals(targetObject)) {
                jumpIndex = i;
                jumpObject = targetObject;
                setStatus(Status.JUMP);
                jumpStatus = JumpStatus.PAGE;
                found = true;
                break;
            }
        }
        if (!found) {
            throw new Exception("Can't find page: " + targetObject);
        }
    }

    public void jumpOutOfList(String targetObject) throws Exception {
        boolean found = false;
        boolean foundDepth = false;
        // Each pass ends the list that is current at that moment, working outward until the target
        // is found in a list or every list has been left.
        do {
            foundDepth = true;
            // The list is kept before the root list steps on, which can make a different list
            // current, so the list just ended is the one that gets reset.
            UserList ul = getCurPage().getParent();
            getCurPage().getParent().endListImmediately();
            // Only the root list steps on: once it has ended, the flow stays at it rather than
            // entering the next root object or saving.
            inList = ((UserList) objects.get(index)).next();
            ul.reset();
            // Every list has been left. The target is then looked up among the root objects, and
            // the loop ends whether or not it is found.
            if (!inList) {
                for (int i = 0; i < objects.size(); i++) {
                    if (objects.get(i).getName().equals(targetObject)) {
                        found = true;
                        index = i;
                        if (objects.get(index).controlType == BaseControl.ControlType.LIST) {
                            inList = true;
                            ((UserList) objects.get(index)).resetList();
                        }
                        break;
                    }
                }
                break;
            }
            // The check is made on the list that is current after the root list stepped on.
            if (getCurPage().getParent().getPageByName(targetObject) != null) {
                found = true;
                getCurPage().getParent().jumpTo(targetObject);
                // continue goes straight to the while test, and foundDepth is still true, so the
                // loop ends here.
                continue;
            }
            // The target is not in this list either, so the loop runs again and ends the list that
            // is now current.
            foundDepth = false;
        }
        while (!foundDepth);
        // By the time this is thrown, the lists passed through have already been ended.
        if (!found) {
            throw new Exception("Can't jump to page: " + targetObject);
        }
    }

    /**
     * Like the other trial requests below, this only records the request, and the parent list of
     * the page that is current when doJump runs carries it out.
     */
    public void gotoToPrevTrial(UserList.SaveCurTrial sct) {
        setStatus(Status.JUMP);
        jumpStatus = JumpStatus.PREVTRIAL;
        jumpSaveCurTrial = sct;
    }

    public void gotoToFirstTrial(UserList.SaveCurTrial sct) {
        setStatus(Status.JUMP);
        jumpStatus = JumpStatus.FIRSTTRIAL;
        jumpSaveCurTrial = sct;
    }

    public void gotoToLastTrial(UserList.SaveCurTrial sct) {
        setStatus(Status.JUMP);
        jumpStatus = JumpStatus.LASTTRIAL;
        jumpSaveCurTrial = sct;
    }

    public void gotoToTrial(int index, UserList.SaveCurTrial sct) {
        setStatus(Status.JUMP);
        jumpStatus = JumpStatus.GOTOTRIAL;
        // The trial index is stored in jumpIndex, the same field a PAGE jump uses for a root
        // index.
        jumpIndex = index;
        jumpSaveCurTrial = sct;
    }

    public void repeatTrial(UserList.SaveCurTrial sct) {
        setStatus(Status.JUMP);
        jumpStatus = JumpStatus.REPEATTRIAL;
        jumpSaveCurTrial = sct;
    }

    // Jump throughout the experiment
    public void jumpTo(String targetObject) throws Exception {
        // Check if we are in a list
        if (getCurPage().getParent() != null) {
            // check if we are jumping within the current trial
            if (getCurPage().getParent().getPageByName(targetObject) != null) {
                // The target is a page of the current list, so the parent list jumps to it
                // directly.
                jumpObject = targetObject;
                setStatus(Status.JUMP);
                jumpStatus = JumpStatus.TRIAL;
            } else {
                // The target lies outside the current list; doJump hands it to jumpOutOfList.
                jumpObject = targetObject;
                setStatus(Status.JUMP);
                jumpStatus = JumpStatus.OUTOFLIST;
            }
        } else {
            // At root level the target is looked up now, and an unknown name throws at once.
            jumpToRootPage(targetObject);
        }

    }

    public void jumpToStartOfTrial() throws Exception {
        // At root level there is no trial, so the call does nothing.
        if (getCurPage().getParent() != null) {
            setStatus(Status.JUMP);
            jumpStatus = JumpStatus.STARTOFTRIAL;
        }

    }

    public void jumpToEndOfTrial() throws Exception {
        if (getCurPage().getParent() != null) {
            setStatus(Status.JUMP);
            jumpStatus = JumpStatus.ENDOFTRIAL;
        }

    }

    public void jumpToEndOfExperiment() throws Exception {
        inList = false;
        // Putting index on the last object makes nextObject step past the end, which switches to
        // SAVING and saves; inList is cleared first so no list gets another step.
        index = objects.size() - 1;
        nextObject();
    }

    public int getObjectCount() {
        return objects.size();
    }

    public void addPage(Page page) {
        objects.add(page);
    }

    public void addCode(Code code) {
        objects.add(code);
    }

    public void addList(UserList list) {
        objects.add(list);
    }

    public Page.Status getCurPageStatus() throws Exception {
        return getCurPage().getStatus();
    }

    public Page getCurPage() throws Exception {
        // Before the first nextObject call there is no current page.
        if (index == -1) {
            return null;
        }
        if (inList) {
            return (Page) ((UserList) objects.get(index)).getCurPage();
        } else {
            return (Page) objects.get(index);
        }
    }

    public ArrayList<BaseControl> getControls() throws Exception {
        return getCurPage().controls;
    }

    public void doJump() throws Exception {
        switch (jumpStatus) {
            case PAGE:
                index = jumpIndex;
                // Jumping onto a list enters it and starts it from its beginning.
                if (objects.get(index).controlType == BaseControl.ControlType.LIST) {
                    inList = true;
                    ((UserList) objects.get(index)).resetList();
                }
                break;
            case TRIAL:
                getCurPage().getParent().jumpTo(jumpObject);
                break;
            case FIRSTTRIAL:
                getCurPage().getParent().gotoFirstTrial(jumpSaveCurTrial);
                break;
            case LASTTRIAL:
                getCurPage().getParent().gotoLastTrial(jumpSaveCurTrial);
                break;
            case PREVTRIAL:
                getCurPage().getParent().gotoPrevTrial(jumpSaveCurTrial);
                break;
            case GOTOTRIAL:
                getCurPage().getParent().gotoTrial(jumpIndex, jumpSaveCurTrial);
                break;
            case REPEATTRIAL:
                getCurPage().getParent().repeatTrial(jumpSaveCurTrial);
                break;
            case OUTOFLIST:
                jumpOutOfList(jumpObject);
                break;
            case STARTOFTRIAL:
                getCurPage().getParent().jumpToStartOfTrial();
                break;
            case ENDOFTRIAL:
                getCurPage().getParent().jumpToEndOfTrial();
                // After the list has skipped to the end of its trial, nextObject moves on from
                // there.
                nextObject();
                break;
        }
        // The experiment may have finished during the jump
        if (getStatus() == Status.FINISHED) {
            return;
        }

        // Clearing the jump fields makes the next page end take the normal nextObject path.
        getCurPage().status = Page.Status.INIT;
        jumpStatus = JumpStatus.NONE;
        jumpSaveCurTrial = UserList.SaveCurTrial.NOSAVE;
        pageInvalid = true;
        setStatus(Status.RUNNING);
    }

    /**
     * Recurses after each page state change, so a single call can run init, handle a finished page
     * and step to the next one. It returns once the page is still in FRAME, no page is current, or
     * the run status is one that ends the run. For example, a fresh page in INIT is initialised,
     * then on the recursive call its response is checked and a frame may be drawn.
     */
    public Status checkStatus() throws Exception {
        // initialize and end experiment
        switch (getStatus()) {
            case RUNNING:
                // When the shared finished flag is set, the current page is cleaned up and the
                // experiment is saved without waiting for the page to end.
                if (Events.experimentFinished) {
                    getCurPage().cleanup();
                    setStatus(Status.SAVING);
                    experiment.save();
                    return getStatus();
                }
                break;
            case FINISHED:
            case ERROR:
            case SAVING:
            case CANCEL_NOSAVING:
                return getStatus();
        }
        // run through controls of a page
        Page curPage = getCurPage();
        if (curPage == null) {
            return getStatus();
        }
        switch (curPage.getStatus()) {
            case INIT -> {
                curPage.init();
                return checkStatus();
            }
            case FRAME -> {
                curPage.checkResponse();
                // page still running, see if we have to do a frame
                if (curPage.status == Page.Status.FRAME) {
                    // there is no frame interval, so do a frame immediately
                    if (curPage.getFrameInterval() == -1) {
                        // do a frame
                        curPage.frame();
                    } else {
                        // A value of -1 means no deadline yet, so this call only sets one. For
                        // example, with a 16 ms interval at time 1000, the deadline is 1016, and
                        // the first call after 1016 draws a frame and sets the next deadline from
                        // that call's time, not from 1016.
                        if (curPage.frameEndTime == -1) {
                            curPage.frameEndTime = Timing.getTimeStamp() + curPage.getFrameInterval();
                        } else if (Timing.getTimeStamp() > curPage.frameEndTime) {
                            // next frameEndTime
                            curPage.frameEndTime = Timing.getTimeStamp() + curPage.getFrameInterval();
                            curPage.frame();
                        }
                    }
                } else {
                    // checkResponse moved the page out of FRAME, so the new state is handled at
                    // once.
                    return checkStatus();
                }
            }
            case EVENTRECEIVED -> {
                curPage.finishUp();
                return checkStatus();
            }
            case ENDED -> {
                // Results are saved before leaving the page, so the jump or step that follows
                // cannot drop them.
                getCurPage().saveResults();
                if (getStatus() == Status.JUMP) {
                    doJump();
                } else {
                    nextObject();
                }
                return checkStatus();
            }
        }
        return getStatus();
    }
}
