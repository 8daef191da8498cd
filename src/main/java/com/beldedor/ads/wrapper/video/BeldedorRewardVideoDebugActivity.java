package com.beldedor.ads.wrapper.video;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.manager.config.AdConfigManager;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.ads.tool.Helper;

import java.util.Map;

/**
 * Debug screen of the rewarded video: the networks of the placement in use and whether each holds
 * a ready ad, refreshed whenever one loads.
 */
public class BeldedorRewardVideoDebugActivity extends Activity {

    private LinearLayout mList;
    private ConfigItem mConfig;
    private RequestStrategy mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String placement = AdConfigManager.useLocalDefault ? "local_default" : "rewarded_video";
        setTitle("Rewarded video: " + placement);
        mList = new LinearLayout(this);
        mList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(mList);
        setContentView(scroll);

        mConfig = AdConfigManager.getInstance().getConfig(AdType.REWARDVIDEO + "_" + placement);
        if (mConfig != null) {
            mRequest = RequestStrategyFactory.getStrategy(mConfig);
            mRequest.setLoadCallback(new RequestStrategy.RequestCallback() {
                @Override
                public void onLoaded() {
                    Helper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            });
        }
        refresh();
    }

    @Override
    protected void onDestroy() {
        // The strategy outlives this screen: leave it a callback that holds nothing.
        if (mRequest != null) {
            mRequest.setLoadCallback(new RequestStrategy.RequestCallback() {
                @Override
                public void onLoaded() {
                }
            });
        }
        super.onDestroy();
    }

    private void refresh() {
        mList.removeAllViews();
        if (mConfig == null || mConfig.getAffInfos() == null) {
            addRow("No config for this placement", Color.GRAY);
            return;
        }
        Map<String, BaseAdAdapter> ready = mRequest.getReadyAds();
        for (AffInfo affInfo : mConfig.getAffInfos()) {
            boolean loaded = ready.containsKey(affInfo.network);
            addRow(affInfo.network + (loaded ? ": ready" : ": not ready"), loaded ? Color.rgb(0, 128, 0) : Color.RED);
        }
    }

    private void addRow(String text, int color) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(18);
        row.setPadding(24, 16, 24, 16);
        mList.addView(row);
    }
}
