/*
 * Only the house network name "inner" yields an exit adapter, an InnerExitAdapter built with the
 * given context; every other name, including null, yields null, which callers treat as an unknown
 * network.
 */
package com.beldedor.ads.adapter.exit;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AdNetworkType;
import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.adapter.exit.network.ExitAdapter;
import com.beldedor.ads.adapter.exit.network.InnerExitAdapter;

/**
 * Exit ads come from the house ads only.
 */
public class ExitAdapterFactory extends AdapterFactory<ExitAdapter> {

    @Override
    public BaseAdAdapter createAdapter(Context context, String network) {
        if (AdNetworkType.INNER.getValue().equals(network)) {
            return new InnerExitAdapter(context);
        }
        return null;
    }
}
