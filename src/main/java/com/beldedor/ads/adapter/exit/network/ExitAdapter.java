/*
 * Base of an exit ad adapter for one network entry: it keeps the entry's AffInfo, the placement
 * and the ExitListener that a subclass reports screen events to. A subclass supplies isLoaded and
 * show and sets loadedAt when its load succeeds, and isValid measures that against the entry's
 * cacheTime. The preload hooks do nothing here.
 */
package com.beldedor.ads.adapter.exit.network;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.adapter.exit.ExitListener;

/**
 * An exit ad of one network entry: loaded by the request strategy, shown by ExitAdWrapper.
 */
public abstract class ExitAdapter implements BaseAdAdapter {

    protected AffInfo affInfo;
    protected String placement;
    protected ExitListener listener;
    /** When the last load succeeded, 0 before. */
    protected long loadedAt;

    @Override
    public AffInfo getAffInfo() {
        return affInfo;
    }

    @Override
    public void setAffInfo(AffInfo affInfo) {
        this.affInfo = affInfo;
    }

    @Override
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public String getType() {
        return affInfo.network;
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    /**
     * Loaded within the entry's cacheTime.
     */
    @Override
    public boolean isValid() {
        // Milliseconds since the load are compared with cacheTime: an ad loaded at 10,000 with a
        // cacheTime of 60,000 stays valid until 70,000.
        return isLoaded() && System.currentTimeMillis() - loadedAt < affInfo.cacheTime;
    }

    public abstract boolean isLoaded();

    public abstract void show();

    @Override
    public void restoreForPreload() {
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void release() {
        // Later events find no listener and are dropped.
        listener = null;
    }
}
