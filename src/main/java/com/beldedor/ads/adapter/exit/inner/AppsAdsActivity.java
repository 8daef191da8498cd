/*
 * Shows the house ads in a plain ListView. For each ad it decodes the cached icon file for its
 * iconUrl into a map keyed by adId, then gives the ads and the icons to an InnerListAdapter.
 */
package com.beldedor.ads.adapter.exit.inner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ListView;

import com.beldedor.ads.adapter.common.AdInfo;
import com.beldedor.ads.adapter.exit.inner.list.InnerListAdapter;
import com.beldedor.ads.cache.AdFileCache;
import com.beldedor.ads.manager.config.AdConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The "more" screen of the exit ads: every house ad, in the exit list's rows.
 */
public class AppsAdsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Bitmap> icons = new HashMap<>();
        for (AdInfo ad : AdConfigManager.getInstance().getInnerAdList()) {
            // BitmapFactory.decodeFile returns null for a missing or unreadable file, so that row
            // gets no icon, and two ads with the same adId share the later ad's icon.
            icons.put(ad.adId, BitmapFactory.decodeFile(AdFileCache.getFile(ad.iconUrl).getAbsolutePath()));
        }
        InnerListAdapter adapter = new InnerListAdapter(this, AdConfigManager.getInstance().getInnerAdList());
        adapter.setIconBitmaps(icons);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }
}
