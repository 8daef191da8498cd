/*
 * Rectangle variant: returns AdType.RECTANGLE, so the rectangle config and factory are used and
 * tracking reports "rectangle".
 */
package com.beldedor.ads.wrapper.banner;

import android.content.Context;

import com.beldedor.ads.adapter.common.AdType;

public class RectangleAd extends BaseBannerAd {
	public RectangleAd(Context context, String placement) {
		super(context, placement);
	}

	@Override
	public AdType getAdType() {
		return AdType.RECTANGLE;
	}
}
