/*
 * Binds a list of AdInfo entries to list rows: each row shows the ad's title, description and a
 * cached icon bitmap looked up by ad id. Each row's button sends click tracking, opens the ad's
 * target URL, notifies the ExitAdListener and logs a click event. Rows are recycled through a
 * holder stored in the view tag, so resource ids are resolved only when a row is first inflated.
 * The affJson and placement values set from outside go into every click event, so they need to be
 * set before rows are clicked.
 */
package com.beldedor.ads.adapter.exit.inner.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldedor.ads.adapter.common.AdInfo;
import com.beldedor.ads.adapter.exit.inner.ExitAdListener;
import com.beldedor.ads.request.ClickRequest;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.TrackingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<AdInfo> ads;
	/**
	 * Keyed by AdInfo.adId; a row whose id has no entry gets a null bitmap, which clears any icon
	 * left in a recycled view.
	 */
	private Map<String, Bitmap> iconBitmaps;
	/**
	 * May stay null; clicks then skip the listener call but still track and log.
	 */
	private ExitAdListener listener;

	public void setListener(ExitAdListener listener) {
		this.listener = listener;
	}

	public InnerListAdapter(Context context, List<AdInfo> ads) {
		inflater = LayoutInflater.from(context);
		this.ads = ads;
		this.context = context;
	}

	private String affJson;

	public void setAffJson(String affJson) {
		this.affJson = affJson;
	}

	public void setIconBitmaps(Map<String, Bitmap> iconBitmaps) {
		this.iconBitmaps = iconBitmaps;
	}

	private String placement;

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Object getItem(int position) {
		return ads.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift if the list shrinks.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ItemHolder holder;
			// A recycled row already carries its holder in its tag, which was set below when the
			// row was first built.
			if (convertView != null) {
				holder = (ItemHolder) convertView.getTag();
			} else {
				// Layout and view ids are resolved by name at runtime through Helper.getResId
				// rather than from generated constants.
				convertView = inflater.inflate(Helper.getResId(context, "layout", "ad_activity_exit_list_item"), null);
				holder = new ItemHolder();
				holder.titleView = (TextView) convertView.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_title"));
				holder.descView = (TextView) convertView.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_desc"));
				holder.freeButton = (Button) convertView.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_free"));
				holder.iconView = (ImageView) convertView.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_icon"));
				convertView.setTag(holder);
			}
			final AdInfo ad = ads.get(position);
			holder.titleView.setText(ad.title);
			holder.descView.setText(ad.description);
			// A new listener replaces the old one on every bind, so a recycled row's button acts
			// on the ad now at this position.
			holder.freeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click is tracked before the store or browser is opened through targetUrl.
					// A missing URL, or one no installed app opens, still counts as a click.
					ClickRequest.send(ad.clickTracking);
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.targetUrl)));
					} catch (Exception ex) {
						LogHelper.e(ex.getMessage());
						TrackingHelper.build().error("InnerListExitItemAdapter onClick: " + ex.getMessage());
					}
					if (listener != null) {
						listener.onClicked();
					}
					// The logged order is 1-based, so the top row is order 1.
					LogHelper.i("退出列表广告，被点击的广告，package: " + ad.packageName + " order: " + (position + 1));
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("__aff_info", affJson);
					params.put("__ad_id", placement);
					params.put("__click_pkg", ad.packageName);
					// Each click event carries the affiliate JSON, the placement as the ad id and
					// the clicked package.
					TrackingHelper.build().setKey("_NEW_INNER_CLICK").addParams(params).log();
				}
			});
			holder.iconView.setImageBitmap(iconBitmaps.get(ad.adId));
		} catch (Exception ex) {
			LogHelper.e(ex.getMessage());
			TrackingHelper.build().error("InnerListExitItemAdapter getView: " + ex.getMessage());
		}
		return convertView;
	}

	/**
	 * Holds the four row views so later binds skip findViewById.
	 */
	private static class ItemHolder {
		TextView titleView;
		TextView descView;
		Button freeButton;
		ImageView iconView;
	}
}
