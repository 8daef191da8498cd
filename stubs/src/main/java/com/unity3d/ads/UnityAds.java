// Stand-in for the Unity Ads SDK: initialize fills, from the stand-in's own state, one ad for each
// placement the game's dashboard lists (addPlacement plays the dashboard), or reports one error,
// with its text, while StubControl says "unity" fails; the user's click/close come from StubControl.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.beldedor.stubs.StubControl;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR, INTERNAL_ERROR }

    public enum PlacementState { READY, NOT_AVAILABLE, NO_FILL }

    private static final Set<String> PLACEMENTS = new CopyOnWriteArraySet<>();
    private static final Set<String> READY = new CopyOnWriteArraySet<>();
    private static final Set<IUnityAdsExtendedListener> LISTENERS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private UnityAds() {
    }

    /** Stand-in only: a placement the game's dashboard lists (the real SDK learns them from its server). */
    public static void addPlacement(String placementId) {
        PLACEMENTS.add(placementId);
    }

    public static void initialize(Activity activity, String gameId, final IUnityAdsExtendedListener listener) {
        LISTENERS.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (StubControl.isFailing("unity")) {
                READY.removeAll(PLACEMENTS);
                listener.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, "No ads for game " + gameId);
                return;
            }
            // Readiness reaches listeners only through onUnityAdsReady here.
            // onUnityAdsPlacementStateChanged is never called, while Unity Ads reports state
            // changes through it.
            for (String placementId : PLACEMENTS) {
                READY.add(placementId);
                listener.onUnityAdsReady(placementId);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return READY.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!READY.remove(placementId)) {
            for (IUnityAdsExtendedListener l : listeners()) l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            return;
        }
        for (IUnityAdsExtendedListener l : listeners()) l.onUnityAdsStart(placementId);
        StubControl.showing(() -> {
            for (IUnityAdsExtendedListener l : listeners()) l.onUnityAdsClick(placementId);
        }, () -> {
            for (IUnityAdsExtendedListener l : listeners()) l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }

    private static List<IUnityAdsExtendedListener> listeners() {
        synchronized (LISTENERS) {
            return new ArrayList<>(LISTENERS);
        }
    }
}
