/*
 * Full-screen exit dialog that lists the ads chosen by an InnerListExitAd and lets the user exit,
 * cancel, or open a wider app list. onCreate reads the loader key and display options from the
 * intent, fetches the loader, shares its listener, selected ads and icons, builds the views and
 * logs a show event with each ad's package and 1-based order. Button presses, back and close map
 * to listener callbacks, and onDestroy reports the close and asks the loader to load again. If the
 * loader key is not found, the screen still opens with an empty list and no callbacks.
 */
package com.beldedor.ads.adapter.exit.inner.list;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldedor.ads.adapter.common.AdInfo;
import com.beldedor.ads.adapter.exit.inner.AppsAdsActivity;
import com.beldedor.ads.adapter.exit.inner.ExitAdListener;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.TrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InnerListExitAdActivity extends Activity implements View.OnClickListener {

	private ListView listView;
	/**
	 * Starts empty so the screen can render an empty list when no loader is found.
	 */
	private ArrayList<AdInfo> adList = new ArrayList<AdInfo>();
	private Map<String, Bitmap> iconBitmaps = new HashMap<String, Bitmap>();
	private Button moreButton;
	private Button yesButton;
	private Button cancelButton;
	private ImageView closeButton;
	private ExitAdListener listener;

	private String affJson;
	private boolean showMore;
	private String placement;

	private InnerListExitAd adLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			String name = getIntent().getStringExtra("name");
			showMore = getIntent().getBooleanExtra("showMore", false);
			affJson = getIntent().getStringExtra("affJson");
			placement = getIntent().getStringExtra("placement");
			LogHelper.i("退出列表广告，是否显示更多按钮：" + showMore);
			adLoader = InnerListExitAd.getInstance(name);
			if (adLoader != null) {
				listener = adLoader.getListener();
				// The loader's own list and bitmap map are shared here, not copied; the loader
				// refills them when this screen is destroyed.
				adList = adLoader.getSelectedAds();
				iconBitmaps = adLoader.getIconBitmaps();
			}
			setupViews();
			if (listener != null) {
				listener.onDisplayed();
			}
			// Builds one object per ad with its package and 1-based position, in display order,
			// for the show event.
			JSONArray array = new JSONArray();
			for (int i=0; i<adList.size(); i++) {
				AdInfo adInfo = adList.get(i);
				JSONObject item = new JSONObject();
				item.put("__show_pkg", adInfo.packageName);
				item.put("__show_order", (i + 1));
				array.put(item);
			}
			LogHelper.i("退出列表广告，显示的广告顺序：" + array);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("__aff_info", affJson);
			params.put("__ad_id", placement);
			params.put("__show_offer", array.toString());
			TrackingHelper.build().setKey("_NEW_INNER_SHOW").addParams(params).log();
		} catch (Exception ex) {
			LogHelper.e(ex.getMessage());
			TrackingHelper.build().error("InnerListExitAdActivity onCreate: " + ex.getMessage());
			// Any failure, including a JSON error, closes the screen; onDestroy still runs its
			// callbacks afterwards.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listener != null) {
			listener.onClosed();
		}
		// The lists shared with the loader are refilled once this screen is gone, so a new
		// selection is prepared for the next show.
		if (adLoader != null) {
			// Because adList is the loader's own list, this reload also changes what the adapter
			// held, which is harmless once the screen is gone.
			adLoader.load();
		}
	}

	private void setupViews() {
		try {
			// Also re-run from onConfigurationChanged, so it builds a full new layout, new button
			// references and a new adapter each time.
			setContentView(Helper.getResId(this, "layout", "ad_activity_exit_list"));
			closeButton = (ImageView) findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_close"));
			listView = (ListView) findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_list"));
			moreButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_button_more"));
			yesButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_button_yes"));
			cancelButton = (Button) findViewById(Helper.getResId(this, "id", "ad_inner_exit_list_button_cancel"));
			closeButton.setOnClickListener(this);
			moreButton.setOnClickListener(this);
			yesButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			InnerListAdapter adapter = new InnerListAdapter(this, adList);
			adapter.setIconBitmaps(iconBitmaps);
			adapter.setListener(listener);
			adapter.setAffJson(affJson);
			adapter.setPlacement(placement);
			// The adapter gets the same listener, affJson and placement, so row clicks are
			// reported with the same context as the show event.
			listView.setAdapter(adapter);
			if (showMore) {
				moreButton.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				moreButton.setVisibility(View.INVISIBLE);
			}
		} catch (Exception ex) {
			LogHelper.e(ex.getMessage());
			TrackingHelper.build().error("InnerListExitAdActivity layout: " + ex.getMessage());
			// A layout failure closes the screen instead of showing a partial dialog.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (listener != null) {
			// Back counts as cancel and is reported before the default handling finishes the
			// activity.
			listener.onCancelClicked();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Ids are looked up by resource name on every click and compared with the clicked view's
		// id.
		if (view.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_button_more")) {
			// The more button opens AppsAdsActivity on top without finishing this screen.
			startActivity(new Intent(this, AppsAdsActivity.class));
			if (listener != null) {
				listener.onMoreClicked();
			}
		} else if (view.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_button_yes")) {
			if (listener != null) {
				listener.onExitClicked();
			}
			// Finishing after onExitClicked triggers onDestroy, which then reports onClosed and
			// reloads.
			finish();
		} else if (view.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_button_cancel")
				|| view.getId() == Helper.getResId(this, "id", "ad_inner_exit_list_close")) {
			if (listener != null) {
				listener.onCancelClicked();
			}
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflating replaces the content view, so a new adapter is built over the same shared
		// list and bitmaps.
		setupViews();
	}
}
