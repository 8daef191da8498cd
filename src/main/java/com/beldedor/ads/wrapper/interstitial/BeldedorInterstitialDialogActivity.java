/*
 * Shows a dialog screen whose layout, message text and button are all looked up by resource name
 * through Helper.getResId. Its only action is an OK button that finishes it. InterstitialAdWrapper
 * starts it after an interstitial closes, at most once a day and only when the config enables the
 * tip.
 */
package com.beldedor.ads.wrapper.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldedor.ads.tool.Helper;

public class BeldedorInterstitialDialogActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resources are resolved by name at runtime, so the app must contain a layout, ids and a
        // string with exactly these names.
        setContentView(Helper.getResId(this, "layout", "ad_activity_dialog"));

        TextView msgTxv = (TextView) findViewById(Helper.getResId(this, "id", "ad_dialog_msg"));
        msgTxv.setText(getString(Helper.getResId(this, "string", "ad_close_tip")));

        ((Button) findViewById(Helper.getResId(this, "id", "ad_dialog_ok"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing is the only action; nothing is reported back to the wrapper.
                finish();
            }
        });

    }
}
