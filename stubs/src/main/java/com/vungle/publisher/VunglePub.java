// Stand-in for the Vungle SDK: init registers the placements (and fails while StubControl says
// "vungle" fails); loadAd fills one ad for a registered placement from the stand-in's own state
// (or reports it unavailable while "vungle" fails); the user's click/close come from StubControl.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.beldedor.stubs.StubControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Nothing in this stub reads it, while Vungle applies the global config's settings to each ad
     * it plays.
     */
    private final AdConfig globalAdConfig = new AdConfig();
    private final Set<String> placements = new CopyOnWriteArraySet<>();
    private final Set<String> playable = new CopyOnWriteArraySet<>();
    private final Set<VungleAdEventListener> listeners =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private volatile boolean initialized;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String[] placementIds, final VungleInitListener listener) {
        placements.addAll(Arrays.asList(placementIds));
        handler.post(() -> {
            if (StubControl.isFailing("vungle")) {
                if (listener != null) listener.onFailure(new IllegalStateException("Vungle init failed for app " + appId));
                return;
            }
            initialized = true;
            if (listener != null) listener.onSuccess();
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void addEventListeners(VungleAdEventListener... eventListeners) {
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void removeEventListeners(VungleAdEventListener... eventListeners) {
        listeners.removeAll(Arrays.asList(eventListeners));
    }

    public void loadAd(final String placementId) {
        handler.post(() -> {
            boolean available = placements.contains(placementId) && !StubControl.isFailing("vungle");
            if (available) {
                playable.add(placementId);
            }
            for (VungleAdEventListener l : listeners()) l.onAdAvailabilityUpdate(placementId, available);
        });
    }

    public boolean isAdPlayable(String placementId) {
        return placementId != null && playable.contains(placementId);
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    /**
     * The config argument is ignored here, and onAdEnd always reports a successful view, while
     * Vungle applies the config and reports whether the ad was watched.
     */
    public void playAd(final String placementId, AdConfig config) {
        if (!playable.remove(placementId)) {
            for (VungleAdEventListener l : listeners()) l.onUnableToPlayAd(placementId, "no ad loaded");
            return;
        }
        for (VungleAdEventListener l : listeners()) l.onAdStart(placementId);
        final boolean[] clicked = {false};
        StubControl.showing(() -> clicked[0] = true, () -> {
            for (VungleAdEventListener l : listeners()) l.onAdEnd(placementId, true, clicked[0]);
        });
    }

    private List<VungleAdEventListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
