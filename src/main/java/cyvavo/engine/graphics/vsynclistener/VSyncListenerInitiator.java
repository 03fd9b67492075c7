/*
 * Queues listeners and binds each to its page as it is added; executeAll runs them in insertion
 * order and then empties the queue, so each add yields one run.
 */
package cyvavo.engine.graphics.vsynclistener;

import cyvavo.engine.controls.Page;

import java.util.ArrayList;
import java.util.List;

public class VSyncListenerInitiator {
    public void add(Page page, IVSyncListener listener){
        listener.addPage(page);
        listeners.add(listener);
    }
    /**
     * If a listener throws, the rest are skipped and the queue is not cleared.
     */
    public void executeAll() throws Exception {
        for(IVSyncListener listener : listeners){
            listener.execute();
        }
        listeners.clear();
    }
    public int count(){
        return listeners.size();
    }
    public void clear(){
        listeners.clear();
    }
    List<IVSyncListener> listeners=new ArrayList<>();

}
