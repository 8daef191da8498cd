/*
 * Static entry point that forwards counting, event logging, debug switching and user-id lookups to
 * the ChannelS singleton, and sets up the built-in statistics only when Util.analysisSdkExists()
 * returns false. The two static flags make init repeatable. The provider's create() is retried on
 * each call until it returns true, and ChannelS.init is retried until it has returned true once.
 */
package com.beldedor.channel;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.tool.LogHelper;

import java.util.Map;

/**
 * 行为数据统计入口。
 */
public class BeldedorAnalysis {

    private static boolean sProviderCreated = false;

    private static boolean sChannelInited = false;

    public static void count(Context context, String daId) {
        ChannelS.getInstance().onCountEvent(context, daId);
    }

    public static void enableDebugMode(boolean isOpen) {
        ChannelS.getInstance().setDebug(isOpen);
        if (isOpen) {
            LogHelper.w("聚合广告内置统计包，开启debug模式！！！");
        } else {
            LogHelper.w("聚合广告内置统计包，关闭debug模式！！！");
        }
    }

    public static String getUserId(Context context)  {
        return ChannelS.getInstance().getUserId(context);
    }

    /**
     * create必须在init调用之前。
     */
    public static void init(Context context, String prodouctId, String channelId) {
        // The application context is used so the singleton and the provider never hold on to an
        // Activity.
        Context c = context.getApplicationContext();
        
        if (Util.analysisSdkExists()) {
            LogHelper.w("已经单独接入了统计SDK，不使用内部统计");
        } else {
            LogHelper.w("没有单独接入统计SDK，使用内部统计");
            if (!sProviderCreated) {
                sProviderCreated = BeldedorChannelProvider.getInstance().create();
            }

            if (sChannelInited) {
                return;
            }

            ChannelS s = ChannelS.getInstance();
            String config = s.getConfig(c);
            // When hola.conf parses, getConfig has already stored its ids, so the ids read back
            // here replace the arguments passed in.
            if (!TextUtils.isEmpty(config)) {
                prodouctId = s.getProductId(c);
                channelId = s.getChannelId(c);
            }


            // Without both ids init stops here and sChannelInited stays false, so a later call
            // tries again.
            if (TextUtils.isEmpty(prodouctId) || TextUtils.isEmpty(channelId)) {
                return;
            }

            sChannelInited = s.init(c, prodouctId, channelId, Util.getVersionCode(c));
            s.setCheckinKey(c, "_CI");
        }
    }

    public static void log(Context context, String eventId, String label) {
        ChannelS.getInstance().onEvent(context, eventId, label);
    }

    public static void log(Context context, String eventId, Map<String, String> eventMap) {
        ChannelS.getInstance().onEvent(context, eventId, eventMap);
    }
}
