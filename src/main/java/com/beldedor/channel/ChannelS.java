/*
 * Singleton that keeps product, channel, version, promotion, user and advertising ids in fields
 * backed by key/value rows written through ChannelSQL, and queues event reports on one
 * HandlerThread. Most getters return a cached non-empty field and otherwise read the stored row,
 * while setters update both. Work done elsewhere is requested by inserting a "call" value into the
 * provider's FileDataTable URI. init and getConfig seed the stored ids. onEvent looks up the key's
 * config, drops events that are switched off, encrypts the label and inserts it with a
 * clock-corrected timestamp.
 */
package com.beldedor.channel;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.beldedor.channel.encrypt.Php2EncryptOperate;
import com.beldedor.channel.utils.LogUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 内置统计主要逻辑。
 * 
 */
@SuppressLint("NewApi")
public class ChannelS {
    /** debug 的前缀 */
    private static final String TAG = "AdsChannel_ChannelS";

    private static volatile ChannelS sInstance;

    /** 包在市场中的渠道Id */
    private String mChannelId;
    private String mPromotionId;
    private String mPromotionSubc;
    private String mUserId;
    /** 包的appid */
    private String mProductId;
    /** 包的版本号 */
    private int mVersionCode;
    /** checkIn接口签名中的key */
    private String mCheckinKey;
    private String mAdvertisingId;

    /**
     * Starts at -2 and is overwritten on each getOptOutEnabled call; setOptOutEnabled writes only
     * the stored row, not this field.
     */
    private int mOptOutEnabled = -2;
    private boolean mIsPromotionPackage = false;
    
    /** 用handler来做主要逻辑的运行 */
    private Handler mHandler = null;
    
    /**
     * Read and written only inside the posted event task. When the provider returns null it is
     * fetched again on the next event, and an empty map stays cached, which sends every lookup to
     * the "sql_keys" row.
     */
    private HashMap<String, String> mCacheConfigMap;

    /**
     * Fire-and-forget: any Throwable from the provider insert is swallowed, so callers cannot tell
     * whether the request was taken.
     */
    private void call(Context context, String call) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("call", call);
            BeldedorChannelProvider.getInstance().insert(Util.getUri(context, "FileDataTable"), cv);
        } catch (Throwable tr) {
        }
    }

    /**
     * 获取ChannelS的单例
     * 
     * @return 不会返回null
     */
    public static ChannelS getInstance() {
        // Double-checked lazy singleton; sInstance is volatile, so no thread sees a partly built
        // instance.
        if (sInstance == null) {
            synchronized (ChannelS.class) {
                if (sInstance == null) {
                    sInstance = new ChannelS();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Synchronized, so two threads arriving together while mHandler is null start one
     * HandlerThread.
     */
    private synchronized void initHandler() {
        if (mHandler == null) {
            HandlerThread ht = new HandlerThread("ChannelS");
            ht.start();
            // Every task posted to this handler runs one at a time on the new thread, off the
            // caller's thread.
            mHandler = new Handler(ht.getLooper());
        }
    }
    
    /**
     * Both helpers throw NullPointerException on null input; the "+" variant matches "(not set)"
     * in form-encoded form.
     */
    static boolean isGpOrganicMedium(String medium) {
        return medium.equals("organic") || medium.equals("(not set)") || medium.equals("(not+set)");
    }

    static boolean isGpOrganicSource(String source) {
        return source.equals("google-play") || source.equals("(not set)") || source.equals("(not+set)");
    }
    
    /**
     * 进行上报操作，在handler线程中交给ChannelSQL存入EventTable。
     * 
     * @param context
     * @param key
     *            自定义key
     * @param value
     *            自定义value
     * @param type
     *            上报的数据类型
     */
    private void onEvent(final Context context, final String key, final String value, final int type) {
        initHandler();
        
        // All checks below run later on the handler thread, so filtering and storing never block
        // the caller.
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (Constants.sOpenLog) {
                        LogUtil.d(TAG, "onEvent:" + key + "," + value + "," + type);
                    }
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    if (mCacheConfigMap == null) {
                        mCacheConfigMap = BeldedorChannelProvider.getInstance().getCacheConfigMap();
                    }
                    String json = null;
                    // The provider's cached map wins. Only when it is null or empty is the
                    // "sql_keys" row parsed, and if that row is empty too a key-config fetch is
                    // requested and json stays null.
                    if (mCacheConfigMap != null && !mCacheConfigMap.isEmpty()) {
                        json = mCacheConfigMap.get(key);
                    } else {
                        String sqlContent = ChannelSQL.quryKeyConfigData(context, "sql_keys");
                        if (!TextUtils.isEmpty(sqlContent)) {
                            HashMap<String, String> sqlMap = Util.parserToHashMap(sqlContent);
                            json = sqlMap.get(key);
                        } else {
                            call(context, "call_get_key_config");
                        }
                    }
                    JSONObject jsonObject = null;
                    if (json != null) {
                        jsonObject = new JSONObject(json);
                    }
                    // Util.getOpen receives the key's config object, which is null when no config
                    // was found, and its result decides whether this event is recorded at all.
                    if (!Util.getOpen(jsonObject)) {
                        return;
                    }

                    // Example: with a correction of 3000 ms, an event at wall time T is stored as
                    // T + 3000.
                    long correctionTime = Util.getCorrectionTime(context);

                    long cMilliseconds = System.currentTimeMillis() + correctionTime;
                    // An empty label is stored as "" without encryption. A label longer than 10240
                    // characters, such as one of 10241, is dropped, and any other label is
                    // encrypted first, with the event dropped if encryption yields nothing.
                    if (TextUtils.isEmpty(value)) {
                        ChannelSQL.insertEvent(context, cMilliseconds, key, "", 0, type, Constants.DEFAULT_NET);
                    } else if (value.length() > 10 * 1024) {
                        return;
                    } else {
                        String entcontent = Php2EncryptOperate.encryptStr(value);
                        if (TextUtils.isEmpty(entcontent)) {
                            return;
                        }
                        
                        ChannelSQL.insertEvent(context, cMilliseconds, key, entcontent, 0, type, Constants.DEFAULT_NET);
                    }
                    
                } catch (Exception e) {
                    // A malformed config JSON also lands here, and the event is lost.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新新的渠道号到内存和SQL
     */
    private void setChannelId(Context context, String channelId) {
        // An empty or unchanged id causes no SQL write.
        if (TextUtils.isEmpty(channelId) || channelId.equals(this.mChannelId)) {
            return;
        }
        this.mChannelId = channelId;
        ChannelSQL.setFileData(context, "channelId", channelId);
    }

    private void setIsPromotionPackage(Context context,boolean isPromotionPackage) {
        // isApkPromotion reads the previously stored flag. Only a change from stored 1 to false
        // posts a D1 event, whose label is the promotion id plus the second comma-separated field
        // of the decoded click id. For example, "x,abc" gives "abc", and with fewer than two
        // fields the field is "". A null promotion id is rendered as "null" by the concatenation.
        if (isApkPromotion(context) && !isPromotionPackage) {
            String eventId = "D1";
            String promClickId = getPromoteSubClickId(context);
            String[] sp = promClickId.split(",");
            String clickField = "";
            if (sp.length >= 2) {
                clickField = sp[1];
            }
            onEvent(context, eventId, getPromotionId(context) + "_" + clickField);
        }
        // Stored as "1" or "0", which isApkPromotion parses back.
        this.mIsPromotionPackage = isPromotionPackage;
        ChannelSQL.setFileData(context, "is_promotion_package", mIsPromotionPackage ? "1" : "0");
        
        // The request is sent each time the flag is true, not only when it changes.
        if (mIsPromotionPackage) {
            call(context, "call_appsflyer");
        }
    }

    /**
     * 更新新的产品名到内存和SQL
     */
    private void setProductId(Context context, String prodouctId) {
        if (TextUtils.isEmpty(prodouctId) || prodouctId.equals(this.mProductId)) {
            return;
        }
        this.mProductId = prodouctId;
        ChannelSQL.setFileData(context, "prodouctId", prodouctId);
    }

    /**
     * set hola.conf中配置的APK推广ID
     * 
     * @param promotionId
     */
    private void setPromotionId(Context context, String promotionId) {
        // Unlike the product and channel setters, the two promotion setters write on every call
        // with no empty or equality check.
        this.mPromotionId = promotionId;
        ChannelSQL.setFileData(context, "promotion_id", promotionId);
    }

    private void setPromotionSubc(Context context, String promotionSubc) {
        this.mPromotionSubc = promotionSubc;
        ChannelSQL.setFileData(context, "promotion_channel", promotionSubc);

    }

    /**
     * 更新新的版本号到内存和SQL
     */
    private void setVersionCode(Context context, int versionCode) {
        // The field starts at 0, so passing 0 before any other value is set writes nothing.
        if (versionCode == this.mVersionCode) {
            return;
        }

        this.mVersionCode = versionCode;
        ChannelSQL.setFileData(context, "version_code", String.valueOf(versionCode));
    }

    public String getAdvertisingId(Context context) {
        // An empty stored value is not cached, so each call reads the row again until one exists.
        if (!TextUtils.isEmpty(mAdvertisingId)) {
            return mAdvertisingId;
        }
        mAdvertisingId = ChannelSQL.quryKeyConfigData(context, "advertising_id");
        return mAdvertisingId;
    }

    String getChannelId(Context context) {
        // The stored row is read on every call and wins over the field, which is returned only
        // when the row is empty.
        String channelId = ChannelSQL.quryKeyConfigData(context, "channelId");
        if (!TextUtils.isEmpty(channelId)) {
            mChannelId = channelId;
        }
        return mChannelId;
    }
    
    String getCheckinKey(Context context) {
        if (!TextUtils.isEmpty(mCheckinKey)) {
            return mCheckinKey;
        }
        mCheckinKey = ChannelSQL.quryKeyConfigData(context, "checkin_key");
        return mCheckinKey;
    }

    /**
     * 读取hola.conf并保存其中pinfo的配置，解析失败时返回null。
     */
    public String getConfig(Context context) {
        // Returns the raw hola.conf text, or null when parsing throws. Values applied before the
        // exception stay stored. Absent pinfo keys give "" from optString and false from
        // optBoolean, so setIsPromotionPackage runs whenever pinfo is present.
        String json = Util.loadFromAssetsFile("hola.conf", context.getResources());
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsObj = null;
            try {
                jsObj = new JSONObject(json);
                String pinfo = jsObj.optString("pinfo");
                if (!TextUtils.isEmpty(pinfo)) {
                    JSONObject pinfoObj = new JSONObject(pinfo);
                    String productId = pinfoObj.optString("productId");
                    if (!TextUtils.isEmpty(productId)) {
                        setProductId(context, productId);
                    }
                    String channelId = pinfoObj.optString("channelId");
                    if (!TextUtils.isEmpty(channelId)) {
                        setChannelId(context, channelId);
                    }
                    setIsPromotionPackage(context, pinfoObj.optBoolean("isPromotion"));
                    String promotionId = pinfoObj.optString("promotionKey");
                    if (!TextUtils.isEmpty(promotionId)) {
                        setPromotionId(context, promotionId);
                    }
                    String promotionSubc = pinfoObj.optString("promotionSubC");
                    if (!TextUtils.isEmpty(promotionSubc)) {
                        setPromotionSubc(context, promotionSubc);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }

        }
        return json;
    }

    int getOptOutEnabled(Context context) {
        // Always reads the stored row and refreshes the field.
        mOptOutEnabled = Util.parseInt(ChannelSQL.quryKeyConfigData(context, "optoutenabled"));
        return mOptOutEnabled;
    }

    public String getProductId(Context context) {
        if (!TextUtils.isEmpty(mProductId)) {
            return mProductId;
        }
        mProductId = ChannelSQL.quryKeyConfigData(context, "prodouctId");
        return mProductId;
    }

    public String getPromoteSubClickId(Context context) {
        // Stays "unknow" when the row is empty or decoding throws. The one-argument
        // URLDecoder.decode uses the platform default charset.
        String clickId = "unknow";
        try {
            String encodedClickId = ChannelSQL.quryKeyConfigData(context, "pid_c");
            if (!TextUtils.isEmpty(encodedClickId)) {
                clickId = URLDecoder.decode(encodedClickId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clickId;
    }

    public String getPromotionId(Context context) {
        if (!TextUtils.isEmpty(mPromotionId)) {
            return mPromotionId;
        }
        mPromotionId = ChannelSQL.quryKeyConfigData(context, "promotion_id");
        return mPromotionId;
    }

    public String getPromotionSubc(Context context) {
        if (!TextUtils.isEmpty(mPromotionSubc)) {
            return mPromotionSubc;
        }
        mPromotionSubc = ChannelSQL.quryKeyConfigData(context, "promotion_channel");
        return mPromotionSubc;
    }
    
    /**
     * 从SQL读取userId，没有时在handler线程中请求生成。
     */
    public String getUserId(final Context context) {
        if (!TextUtils.isEmpty(mUserId)) {
            return mUserId;
        }
        // While no id is stored, this call returns the empty value and posts a generate request on
        // the handler thread. Each call made while it is still empty posts another.
        mUserId = ChannelSQL.quryKeyConfigData(context,"userId");
        if(TextUtils.isEmpty(mUserId)){
            initHandler();
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    call(context, "call_user_id");
                }
            });
        }

        return mUserId;
    }

    /**
     * 获得此次启动的版本号
     */
    public int getVersionCode(Context context) {
        // 0 means unknown. A stored version code wins over the one read from the package.
        if (this.mVersionCode != 0) {
            return this.mVersionCode;
        }

        String versionCodeSQ = ChannelSQL.quryKeyConfigData(context, "version_code");
        if (!TextUtils.isEmpty(versionCodeSQ)) {
            this.mVersionCode = Util.parseInt(versionCodeSQ);
        } else {
            this.mVersionCode = Util.getVersionCode(context);
        }

        return this.mVersionCode;
    }

    /**
     * Order matters: the handler thread is started before any request, and ids are stored before
     * the requests that follow. A user id is requested only when none is stored, while the time
     * and key-config requests go out on every init. The method always returns true.
     */
    public boolean init(Context context, String productId, String channelId, int versionCode) {
        LogUtil.v(TAG, "init.....");

        initHandler();

        setProductId(context, productId);
        setChannelId(context, channelId);
        setVersionCode(context, versionCode);
        if (TextUtils.isEmpty(ChannelSQL.quryKeyConfigData(context,"userId"))) {
            call(context, "call_user_id");
        }
        call(context, "call_handler_time");
        call(context, "call_get_key_config");
        
        return true;
    }

    /**
     * 是否是渠道定制包（内置渠道统计包）
     * 
     * @param context
     * @return
     */
    boolean isApkPromotion(Context context) {
        // Refreshes the field from the store, and any stored value other than 1 counts as false.
        mIsPromotionPackage = (Util.parseInt(ChannelSQL.quryKeyConfigData(context, "is_promotion_package")) == 1);
        return mIsPromotionPackage;
    }

    public void onCountEvent(Context context, String eventId) {
        LogUtil.d(TAG, "onCountEvent:" + eventId);
        if (!TextUtils.isEmpty(eventId)) {
            // Counting runs synchronously on the caller's thread, keyed by event id and the
            // current date, and it skips the config check, encryption and handler that onEvent
            // uses.
            ChannelSQL.addCount(context, eventId, Util.getDate());
        }
    }

    /**
     * 上报自定义的统计数据。
     */
    public void onEvent(Context context, String eventId, String label) {
        // Type 4 marks a label event and type 5 a map event, as ChannelSQL stores them.
        onEvent(context, eventId, label, Constants.EVENT_TYPE_LABEL);
    }

    public void onEvent(Context context, String eventId, List<Map<String, String>> maps) {
        // The maps are flattened to one string, so map events pass through the same
        // 10240-character limit and encryption as labels.
        final String labels = Util.getStringByMaps(maps);
        onEvent(context, eventId, labels, Constants.EVENT_TYPE_MAP);
    }

    /**
     * 上报自定义的统计数据。
     */
    public void onEvent(Context context, String eventId, Map<String, String> hashmapLabel) {
        // A single map is wrapped in a one-element list to reuse the list overload.
        List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
        listData.add(hashmapLabel);
        onEvent(context, eventId, listData);
    }

    void setAdvertisingId(Context context, String advertisingId) {
        this.mAdvertisingId = advertisingId;
        ChannelSQL.setFileData(context, "advertising_id", advertisingId);
    }
    
    public void setCheckinKey(Context context, String checkinKey) {
        this.mCheckinKey = checkinKey;
        ChannelSQL.setFileData(context, "checkin_key", checkinKey);
    }

    public void setDebug(boolean debug) {
        // A global static flag, which among other things controls the debug log at the start of
        // each posted event task.
        Constants.sOpenLog = debug;
    }

    void setOptOutEnabled(Context context, int optOutEnabled) {
        ChannelSQL.setFileData(context, "optoutenabled", String.valueOf(optOutEnabled));
    }

    void setUserId(Context context, String userId) {
        // Setting the field means getUserId returns this id without reading the store again.
        mUserId = userId;
        ChannelSQL.setFileData(context, "userId", userId);
    }
    
   
   
}
