package com.beldedor.ads.wrapper.interstitial;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists every interstitial placement with its networks and whether each has an ad ready, and
 * refreshes whenever a network finishes loading.
 */
public class BeldedorInterstitialDebugActivity extends Activity {

    private static final int READY_COLOR = Color.rgb(0, 128, 0);
    private static final int NOT_READY_COLOR = Color.GRAY;

    private final List<RequestStrategy> strategies = new ArrayList<>();
    private final List<ConfigItem> items = new ArrayList<>();
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(24, 24, 24, 24);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);

        for (ConfigItem item : AdConfigManager.getInstance().getConfigItems()) {
            if (item.getAdType() == AdType.INTERSTITIAL) {
                items.add(item);
                strategies.add(RequestStrategyFactory.getStrategy(item));
            }
        }
        refresh();
        for (RequestStrategy strategy : strategies) {
            strategy.setLoadCallback(() -> runOnUiThread(this::refresh));
        }
    }

    private void refresh() {
        list.removeAllViews();
        addLine("Interstitial ads", Color.BLACK, 20);
        for (int i = 0; i < items.size(); i++) {
            ConfigItem item = items.get(i);
            Map<String, BaseAdAdapter> ready = strategies.get(i).getReadyAds();
            addLine(item.getAdType() + "_" + item.getAdId(), Color.BLACK, 18);
            for (AffInfo affInfo : item.getAffInfos()) {
                boolean isReady = ready.containsKey(affInfo.network);
                addLine("  " + affInfo.network + ": " + (isReady ? "ready" : "no ad"),
                        isReady ? READY_COLOR : NOT_READY_COLOR, 16);
            }
        }
    }

    private void addLine(String text, int color, int size) {
        TextView line = new TextView(this);
        line.setText(text);
        line.setTextColor(color);
        line.setTextSize(size);
        list.addView(line);
    }

    @Override
    protected void onDestroy() {
        // The strategies outlive this screen: leave them a callback that holds nothing.
        for (RequestStrategy strategy : strategies) {
            strategy.setLoadCallback(() -> {
            });
        }
        super.onDestroy();
    }
}
