// Stand-in for the Facebook Audience Network SDK's native ad: each loadAd fills one ad (title, body,
// call to action) from the stand-in's own state, or fails while StubControl says "facebook" fails.
// The app lays the ad out itself; registering its view logs the impression, and the user's click
// (on that view) and close (leaving its screen) come from StubControl.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.beldedor.stubs.StubControl;

public class NativeAd extends FacebookAd<AdListener> {

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Fixed text here; the Audience Network SDK returns the title the server sent.
     */
    public String getAdTitle() {
        return loaded ? "Sponsored" : null;
    }

    public String getAdBody() {
        return loaded ? "Ad for placement " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    /** Clicks on view go to the ad; the impression is logged now that it is on screen. */
    public void registerViewForInteraction(final View view) {
        final AdListener l = listener;
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(this);
        });
        if (l != null) l.onLoggingImpression(this);
        StubControl.showing(view::performClick, () -> {
            Context context = view.getContext();
            if (context instanceof Activity) ((Activity) context).finish();
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
