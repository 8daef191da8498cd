/*
 * Bridges Unity game scripts to the Android ad code through static calls, with all state held in
 * static fields. iniSDK must run first: it stores the target game object and function names, finds
 * the game Activity and the UnityPlayer's UnitySendMessage method, initializes the SDK, and then
 * gives that Activity and one shared callback to the banner, interstitial and video
 * implementations and to UnityAdsBridge. Ad events come back through that callback, which packs
 * them into JSON and sends them to the stored game object. The other public methods forward
 * straight to the singleton implementations.
 */
package com.beldedor.ads.unity;

import android.app.Activity;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.BeldedorInterstitialAd;
import com.beldedor.ads.BeldedorRewardVideoAd;
import com.beldedor.ads.tool.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolyProxy {

    private static final String TAG = "PolyProxy ===>";
    /**
     * Set by ivokeUnityActivity or, as a fallback, by getCurrentActivity; both debug-screen
     * methods do nothing while it is null.
     */
    private static Activity sGameActivity;
    /**
     * Set together with sUnitySendMessageMethod, so the pair is either both found or the callback
     * drops every message.
     */
    private static Object sUnityPlayerObject;
    private static Method sUnitySendMessageMethod;
    /**
     * Game object name that receives every callback message; each iniSDK call replaces it.
     */
    private static String sGameObjectName;

    /**
     * Name of the script method UnitySendMessage calls on sGameObjectName.
     */
    private static String sGameFunctionName;
    /**
     * Created on the first showInterstitialDebugActivity call and reused afterwards.
     */
    private static BeldedorInterstitialAd beldedorInterstitialAd;

    /**
     * The one callback instance shared by every ad implementation, so all ad events reach Unity
     * the same way.
     */
    private static PolyProxyCallback polyProxyCallback = new PolyProxyCallback() {
        @Override
        public void invokeUnitySendMessage(String function, String message, String cpadsid) {
            // Until ivokeUnityActivity has found UnitySendMessage, events are discarded without
            // logging.
            if (sUnitySendMessageMethod != null) {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("function", function);
                    jsonParam.put("message", message);
                    jsonParam.put("cpadsid", cpadsid);
                    // The three arguments become one JSON object, e.g. function "a", message "b",
                    // cpadsid "c" gives {"function":"a","message":"b","cpadsid":"c"}, and the game
                    // script parses it.
                    String json = jsonParam.toString();
                    // Called on the stored UnityPlayer object with game object name, method name
                    // and the JSON payload, in that order.
                    sUnitySendMessageMethod.
                            invoke(sUnityPlayerObject, sGameObjectName, sGameFunctionName, json);
                    logi(TAG, "invokeUnitySendMessage :" + json);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns "{}" when the SDK has no config for the key, so the caller always gets parseable
     * JSON.
     */
    public static String getAbtConfig(String key){
        JSONObject jsonObject = BeldedorAdsSdk.getAbtConfig(key);
        return jsonObject != null ? jsonObject.toString() : "{}";
    }


    // Returns the first activity that is not paused, read via reflection from ActivityThread.
    private static Activity getCurrentActivity() {
        Activity activity = null;
        try {

            // currentActivityThread is a static method, hence invoke(null).
            Class activityThreadClazz = Class.forName("android.app.ActivityThread");
            Object activityThread =
                    activityThreadClazz.getMethod("currentActivityThread").invoke(null);
            // mActivities holds one record per live activity; its paused flag and activity field
            // are read below.
            Field allActivitieFields = activityThreadClazz.getDeclaredField("mActivities");
            allActivitieFields.setAccessible(true);
            Map activities = (Map) allActivitieFields.get(activityThread);
            // The first unpaused record in the map's iteration order wins if several are unpaused.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClazz = activityRecord.getClass();
                Field pausedField = activityRecordClazz.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClazz.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    activity = (Activity) activityField.get(activityRecord);
                    break;
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return activity;
    }

    /**
     * The parameters shadow the static fields of the same names, which is why the assignments
     * below are qualified with PolyProxy.
     */
    public static String iniSDK(String sGameObjectName, String sGameFunctionName) {
        logi(TAG, "iniSDK, sGameObjectName :" + sGameObjectName);
        logi(TAG, "iniSDK, sGameFunctionName :" + sGameFunctionName);
        PolyProxy.sGameObjectName = sGameObjectName;
        PolyProxy.sGameFunctionName = sGameFunctionName;
        // Unity's own activity reference is tried first; the ActivityThread scan runs only if that
        // found nothing.
        ivokeUnityActivity();
        if (null == sGameActivity) {
            sGameActivity = getCurrentActivity();
        }
        // Without an Activity nothing is initialized and the failure string is returned.
        if (sGameActivity != null) {
            // The SDK is initialized before any implementation receives its activity and callback.
            BeldedorAdsSdk.init(sGameActivity.getApplicationContext());
            BeldedorAdSDKUnityBannerImpl.getInstance().setActivity(sGameActivity);
            BeldedorAdSDKUnityBannerImpl.getInstance().setUnityCallback(polyProxyCallback);
            BeldedorAdSDKUnityInterstitialImpl.getInstance().setActivity(sGameActivity);
            BeldedorAdSDKUnityInterstitialImpl.getInstance().setUnityCallback(polyProxyCallback);
            BeldedorAdSDKUnityVideoImpl.getInstance().setActivity(sGameActivity);
            BeldedorAdSDKUnityVideoImpl.getInstance().setUnityCallback(polyProxyCallback);
            UnityAdsBridge.getInstance().setActivity(sGameActivity);
            UnityAdsBridge.getInstance().setUnityCallback(polyProxyCallback);
            // init runs last, after UnityAdsBridge already has its activity and callback.
            UnityAdsBridge.getInstance().init();
            logi(TAG, "iniSDK, GameActivity :" + sGameActivity.getClass().getSimpleName());
            logi(TAG, "iniSDK,  PackageName :" + sGameActivity.getPackageName());
            return "---- iniAndroidSDK() Susscess-----";
        }
        return "---- iniAndroidSDK() Fail-----";
    }


    /**
     * The two parts are joined with no separator, so TAG's trailing arrow separates tag and
     * message.
     */
    public static void logi( String msg1, String msg2) {
        LogHelper.i(msg1 + msg2);
    }

    /**
     * Banners are enabled when the app gains focus and disabled when it loses it.
     */
    public static void onApplicationFocus(boolean active) {
        BeldedorAdSDKUnityBannerImpl.getInstance().setBannerEnabled(active);
    }

    public static void onBackPressed() {
        UnityAdsBridge.getInstance().onBackPressed();
    }

    public static void removeBanner(String placement) {
        BeldedorAdSDKUnityBannerImpl.getInstance().removeBanner(placement);
    }

    /**
     * Starts loading the interstitial for the placement; no callback is registered here.
     */
    public static void setInterstitialCallbackAt(  String placement ){
        BeldedorAdSDKUnityInterstitialImpl.getInstance().loadInterstitial(placement);
    }
    public static void showBottomBanner(  String placement ){
        // Passes position 1 here and 0 in showTopBanner.
        BeldedorAdSDKUnityBannerImpl.getInstance().showBanner(placement,1);
    }

    public static void showTopBanner(  String placement ){
        BeldedorAdSDKUnityBannerImpl.getInstance().showBanner(placement,0);
    }

    public static void setManifestPackageName(String sPackageName){
        BeldedorAdsSdk.setManifestPackageName(sPackageName);
    }

    public static void showInterstitialDebugActivity(){
        if (sGameActivity != null) {
            if (null == beldedorInterstitialAd) {

                // The debug ad is built once with a fixed placement string, not one supplied by
                // the caller.
                beldedorInterstitialAd = new BeldedorInterstitialAd(sGameActivity, "aaaa");
            }
            beldedorInterstitialAd.showInterstitialDebugActivity(sGameActivity);
        }
    }

    public static void showVideoDebugActivity(){
        if (sGameActivity != null) {
            BeldedorRewardVideoAd.getInstance(sGameActivity).showVideoDebugActivity(sGameActivity);
        }
    }

    public static void showInterstitial(  String placement ){
        BeldedorAdSDKUnityInterstitialImpl.getInstance().showInterstitial(placement);
    }

    public static boolean isInterstitialReady(String placement){
        return BeldedorAdSDKUnityInterstitialImpl.getInstance().isInterstitialReady(placement);
    }

    /**
     * Takes no placement, unlike showRewardVideo.
     */
    public static void setRewardVideoLoadCallback(){
        BeldedorAdSDKUnityVideoImpl.getInstance().loadReward();
    }

    public static void showRewardVideo(String placement){
        BeldedorAdSDKUnityVideoImpl.getInstance().showReward(placement);
    }

    public static boolean isRewardReady(){
        return BeldedorAdSDKUnityVideoImpl.getInstance().isRewardReady();
    }



   /**
    * Converts reportChannelJson of the form {"array":["a","b"]} into the array ["a","b"] and
    * passes it on with the other arguments unchanged.
    */
   public static void initAbtConfigJson( String adUnitId,
                                          boolean openBid,
                                          int bidAdPricePercent,
                                          String sampleRadioCond,
                                          String sampleRadio,
                                          int pioneerNum,
                                          String reportChannelJson

   ){
       String[] reportChannel = null;
       // Null or empty input, a missing or empty "array" key, or any parse error all yield a null
       // array.
       if( reportChannelJson != null && reportChannelJson.length() > 0 ){
           try {
               JSONObject json = new JSONObject(reportChannelJson);
               JSONArray jsonArray = json.optJSONArray("array");
               if( jsonArray != null && jsonArray.length() > 0 ){
                   reportChannel = new String[jsonArray.length()];
                   for(int i=0; i<jsonArray.length(); i++){
                       reportChannel[i]=jsonArray.getString(i);
                   }
               }
           }catch (Exception e){
               e.printStackTrace();
               // A failure partway through discards the partly filled array rather than passing it
               // on.
               reportChannel = null;
           }
       }
       BeldedorAdsSdk.initAbtConfigJson(
               adUnitId,
               openBid,
               bidAdPricePercent,
               sampleRadioCond,
               sampleRadio,
               pioneerNum,
               reportChannel);
   }

    // Finds Unity's current activity and the UnityPlayer's UnitySendMessage method via reflection.
    private static void ivokeUnityActivity() {
        try {

            Class unityClass = null;
            if (null == unityClass) {
                logi(TAG, "try to load UnityPlayer");
                // Throws when UnityPlayer is not on the classpath; the outer catch then leaves
                // every static field unchanged.
                unityClass = Class.forName("com.unity3d.player.UnityPlayer");
            }
            if (null != unityClass) {
                logi(TAG, "try to get currentActivity");
                Field currentActivityFiedl = unityClass.getDeclaredField("currentActivity");
                currentActivityFiedl.setAccessible(true);
                // Read with a null receiver because currentActivity is static.
                Object currentActivity = currentActivityFiedl.get(null);
                if (currentActivity != null && currentActivity instanceof Activity) {
                    logi(TAG, "find the currentActivity");
                    sGameActivity = (Activity) currentActivity;
                } else {
                    logi(TAG, "will find the currentActivity in all fields.");
                    // Fallback: takes the first declared field whose type is exactly
                    // android.app.Activity, read as a static field.
                    Field[] gameFields = unityClass.getDeclaredFields();
                    if (gameFields != null) {
                        for (Field curField : gameFields) {
                            String fieldsTypeName = curField.getType().getName();
                            logi(TAG, fieldsTypeName);
                            if (fieldsTypeName.equals("android.app.Activity")) {
                                curField.setAccessible(true);
                                sGameActivity = (Activity) curField.get(null);
                                logi(TAG, "has found the currentActivity");
                                break;
                            }
                        }
                    }
                }

                if (null != sGameActivity) {
                    logi(TAG, "will find the avail unityplayer object.");
                    // Walks from the activity's class up through its superclasses because the
                    // UnityPlayer field may be declared in a parent class.
                    Class activityClazz = sGameActivity.getClass();
                    Object unityplayerObject = null;
                    while (null != activityClazz) {
                        try {
                            Field[] fields = activityClazz.getDeclaredFields();
                            if (fields != null) {
                                for (Field curField : fields) {
                                    if ("com.unity3d.player.UnityPlayer".equals(curField.getType().getName())) {
                                        curField.setAccessible(true);
                                        unityplayerObject = curField.get(sGameActivity);
                                        logi(TAG, "has found the unityplayer object: " + unityplayerObject);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activityClazz = activityClazz.getSuperclass();
                    }
                    if (null != unityplayerObject) {
                        logi(TAG, "try to find the unityplayer UnitySendMessage method");
                        // The first declared method named UnitySendMessage is taken; if none
                        // exists, neither it nor the player object is stored.
                        Method[] methods = unityplayerObject.getClass().getDeclaredMethods();
                        if (methods != null) {
                            for (Method curMethod : methods) {
                                if (curMethod.getName().equals("UnitySendMessage")) {
                                    sUnitySendMessageMethod = curMethod;
                                    sUnitySendMessageMethod.setAccessible(true);
                                    sUnityPlayerObject = unityplayerObject;
                                    logi(TAG, "has found the unityplayer UnitySendMessage method:" + sUnitySendMessageMethod);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
