/*
 * Default listener that keeps the page it is given, does nothing when executed and reports a count
 * of zero.
 */
package cyvavo.engine.graphics.vsynclistener;

import cyvavo.engine.controls.Page;

public class VSyncListener implements IVSyncListener {

    @Override
    public void addPage(Page page) {
        this.page = page;
    }

    @Override
    public void execute() throws Exception {

    }

    public Page page;
    @Override
    public int count() {
        return 0;
    }
}
