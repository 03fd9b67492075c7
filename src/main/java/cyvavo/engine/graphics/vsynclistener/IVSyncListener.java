/*
 * Contract for a callback that is bound to a page and run by VSyncListenerInitiator.
 */
package cyvavo.engine.graphics.vsynclistener;

import cyvavo.engine.controls.Page;

public interface IVSyncListener {
    public void addPage(Page page);
    public void execute() throws Exception;
    public int count();
}
