/*
 * Banner variant: returns AdType.BANNER, so the banner config, factory and "banner" tracking label
 * are used.
 */
package com.beldedor.ads.wrapper.banner;

import android.content.Context;

import com.beldedor.ads.adapter.common.AdType;

public class BannerAd extends BaseBannerAd {
	public BannerAd(Context context, String placement) {
		super(context, placement);
	}

	@Override
	public AdType getAdType() {
		return AdType.BANNER;
	}
}
