/*
 * Shows a scrolling text list of each placement a subclass supplies. Every network in a
 * placement's config gets its own line, green when that network holds a ready ad and red
 * otherwise. onCreate gets each placement's request strategy from the factory, draws the list, and
 * then gives every strategy a load callback that redraws on the UI thread. onDestroy swaps those
 * callbacks out.
 */
package com.beldedor.ads.wrapper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Debug screen: each placement of getPlacements() with its networks and whether each holds a ready
 * ad, refreshed whenever a network finishes loading.
 */
public abstract class AdDebugActivity extends Activity {

    /**
     * A LinkedHashMap keeps the placements in the order getPlacements returns them, so the screen
     * lists them in that order.
     */
    private final Map<ConfigItem, RequestStrategy> strategies = new LinkedHashMap<>();
    private LinearLayout list;

    protected abstract List<ConfigItem> getPlacements();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(24, 24, 24, 24);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);

        for (ConfigItem item : getPlacements()) {
            strategies.put(item, RequestStrategyFactory.getStrategy(item));
        }
        // The first draw happens before any callback is set, so the current state appears even if
        // no load ever finishes.
        refresh();
        for (RequestStrategy strategy : strategies.values()) {
            // Load callbacks may arrive on another thread, so the redraw is handed to the UI
            // thread before it touches any views.
            strategy.setLoadCallback(() -> runOnUiThread(this::refresh));
        }
    }

    private void refresh() {
        // Each refresh clears the list and rebuilds it entirely from the strategies' current ready
        // maps.
        list.removeAllViews();
        if (strategies.isEmpty()) {
            addLine("No config for this placement", Color.GRAY, 18);
        }
        for (Map.Entry<ConfigItem, RequestStrategy> entry : strategies.entrySet()) {
            ConfigItem item = entry.getKey();
            Map<String, BaseAdAdapter> ready = entry.getValue().getReadyAds();
            addLine(item.getAdType() + "_" + item.getAdId(), Color.BLACK, 18);
            for (AffInfo affInfo : item.getAffInfos()) {
                // A network counts as ready when the strategy's ready map has an entry under its
                // network name. For example, with affInfos admob and vungle and only "admob" in
                // the map, the screen shows "admob: ready" in green and "vungle: no ad" in red.
                boolean isReady = ready.containsKey(affInfo.network);
                addLine("  " + affInfo.network + ": " + (isReady ? "ready" : "no ad"),
                        isReady ? Color.rgb(0, 128, 0) : Color.RED, 16);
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
        for (RequestStrategy strategy : strategies.values()) {
            strategy.setLoadCallback(() -> {
            });
        }
        super.onDestroy();
    }
}
