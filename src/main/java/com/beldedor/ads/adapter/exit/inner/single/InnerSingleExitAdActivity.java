/*
 * Shows the exit ad that an InnerSingleExitAd prepared and turns user actions into listener events
 * and tracking logs. onCreate reads the extras, resolves the InnerSingleExitAd by its key, copies
 * its listener and ad info, builds the views, reports onDisplayed and logs a show event. Image
 * taps send click tracking and open the target URL; the more button opens AppsAdsActivity; yes,
 * cancel and back report their own events. When the activity is destroyed it reports onClosed and
 * asks the same InnerSingleExitAd to load its next ad, which reports through the same listener.
 */
package com.beldedor.ads.adapter.exit.inner.single;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.beldedor.ads.adapter.common.AdInfo;
import com.beldedor.ads.adapter.exit.inner.AppsAdsActivity;
import com.beldedor.ads.adapter.exit.inner.ExitAdListener;
import com.beldedor.ads.request.ClickRequest;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.TrackingHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InnerSingleExitAdActivity extends Activity implements View.OnClickListener {

    private ImageView imageView;
    private Button moreButton;
    private Button yesButton;
    private Button cancelButton;

    private boolean showMore;
    private String affJson;
    private String placement;
    private InnerSingleExitAd adManager;
    private ExitAdListener listener;
    private AdInfo adInfo;

    /**
     * Can be run again: it inflates the layout, rebinds the four views and their click handler,
     * and chooses the bitmap for the current orientation, so onConfigurationChanged can call it.
     * Any failure, such as a missing resource id or view, closes the activity.
     */
    private void setupViews() {
        try {
            setContentView(Helper.getResId(this, "layout", "ad_activity_exit_single"));
            imageView = (ImageView) findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_image"));
            moreButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button_more"));
            yesButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button_yes"));
            cancelButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button_cancel"));
            imageView.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            yesButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            // Orientation code "l" shows the horizontal image; any other value shows the vertical
            // one.
            if (DeviceInfoHelper.getOrientation(this).equals("l")) {
                imageView.setImageBitmap(adManager.getHorizontalBitmap());
            } else {
                imageView.setImageBitmap(adManager.getVerticalBitmap());
            }
            if (showMore) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the hidden button still takes its place in the
                // layout.
                moreButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("InnerSingleExitAdActivity layout: " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is reported as a cancel, the same as the cancel button, before the default back
        // handling finishes the activity.
        if (null != listener) {
            listener.onCancelClicked();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Ids come from Helper.getResId by name, so each branch compares the clicked view's id
        // with the id for the same name used in setupViews.
        if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_image")) {
            // The click is reported before the target URL is opened. A URL that no installed app
            // handles still counts as a click.
            ClickRequest.send(adInfo.clickTracking);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.targetUrl)));
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
                TrackingHelper.build().error("InnerSingleExitAdActivity onClick: " + e.getMessage());
            }
            if (null != listener) {
                listener.onClicked();
            }

            // The click event carries affJson, the placement and the clicked package, taken from
            // the intent extras and the ad info.
            HashMap<String, String> param = new HashMap<>();
            param.put("__aff_info", affJson);
            param.put("__ad_id", placement);
            param.put("__click_pkg", adInfo.packageName);
            TrackingHelper.build().setKey("_NEW_INNER_CLICK").addParams(param).log();
        } else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_button_more")) {
            // Opens the list activity but leaves this one open, unlike yes and cancel, which
            // finish it.
            startActivity(new Intent(this, AppsAdsActivity.class));
            if (null != listener) {
                listener.onMoreClicked();
            }
        } else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_button_yes")) {
            if (null != listener) {
                listener.onExitClicked();
            }
            finish();
        } else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_button_cancel")) {
            if (null != listener) {
                listener.onCancelClicked();
            }
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the views so the bitmap matches the new orientation.
        setupViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            String name = getIntent().getStringExtra("name");
            showMore = getIntent().getBooleanExtra("showMore", false);
            affJson = getIntent().getStringExtra("affJson");
            placement = getIntent().getStringExtra("placement");

            LogHelper.i("退出大图广告，是否显示更多按钮：" + showMore);

            // When getInstance returns null, listener and adInfo stay null, so listener events are
            // skipped and the later reads in setupViews and below fall to the catch blocks, which
            // finish the activity.
            adManager = InnerSingleExitAd.getInstance(name);
            if (adManager != null) {
                listener = adManager.getListener();
                adInfo = adManager.getAdInfo();
            }

            setupViews();

            if (null != listener) {
                listener.onDisplayed();
            }

            // The show event lists one offer, this ad's package at order 1, serialised as a JSON
            // array string.
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("__show_pkg", adInfo.packageName);
            object.put("__show_order", 1);
            array.put(object);

            HashMap<String, String> param = new HashMap<>();
            param.put("__aff_info", affJson);
            param.put("__ad_id", placement);
            param.put("__show_offer", array.toString());
            TrackingHelper.build().setKey("_NEW_INNER_SHOW").addParams(param).log();
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("InnerSingleExitAdActivity onCreate: " + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onClosed is reported before load, so the listener hears the close before the onLoaded or
        // onError of the next ad.
        if (null != listener) {
            listener.onClosed();
        }
        // The next ad is loaded once this one is off screen.
        if (null != adManager) {
            adManager.load();
        }
    }
}
