/*
 * Screen half of the Facebook native interstitial. It takes its controller from the static
 * FbnInterstitialController.showing, which show() sets just before starting it. It then builds a
 * plain vertical layout from the ad's texts and registers either the whole layout or only the
 * action button for clicks. Every way out goes through finish, which reports the dismissal to the
 * controller once.
 */
package com.beldedor.ads.adapter.interstitial.fbn;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

/**
 * Shows the Facebook native ad of FbnInterstitialController.showing full screen: title, body, a
 * call-to-action button and a close button. Leaving the screen dismisses the ad.
 */
public class FbnInterstitialActivity extends Activity {

    private FbnInterstitialController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = FbnInterstitialController.showing;
        NativeAd nativeAd = controller == null ? null : controller.getNativeAd();
        // Nothing to show: close at once, which still reports a dismissal when a controller was
        // found.
        if (nativeAd == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);

        Button close = new Button(this);
        close.setText("X");
        close.setOnClickListener(v -> finish());
        root.addView(close);

        TextView title = new TextView(this);
        title.setText(nativeAd.getAdTitle());
        title.setTextColor(Color.BLACK);
        title.setTextSize(22);
        root.addView(title);

        TextView body = new TextView(this);
        body.setText(nativeAd.getAdBody());
        body.setTextColor(Color.DKGRAY);
        root.addView(body);

        Button action = new Button(this);
        action.setText(nativeAd.getAdCallToAction());
        root.addView(action);
        setContentView(root);

        if (controller.isFullClick()) {
            // Taps on the button fall through to the whole screen, which the ad handles.
            action.setClickable(false);
            nativeAd.registerViewForInteraction(root);
        } else {
            // Only the button counts as a click; the rest of the screen does not.
            nativeAd.registerViewForInteraction(action);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (controller != null) {
            FbnInterstitialController c = controller;
            // Cleared before the call, so a second finish, such as the close button and then back,
            // reports nothing more.
            controller = null;
            c.onDismissed();
        }
    }
}
