// Stand-in for the share SDK's one-call share sheet: holds the share on screen until the caller drives its result.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * show() puts the share on screen; the user's choice is played by the static complete/cancel/fail
 * calls of a test or the example, which answer through the listener set with setCallback.
 */
public class OnekeyShare {

    private static OnekeyShare sShowing;

    private final HashMap<String, Object> mContent = new HashMap<>();
    private boolean mSso = true;
    private PlatformActionListener mCallback;

    public void disableSSOWhenAuthorize() {
        mSso = false;
    }

    public void setTitle(String title) {
        mContent.put("title", title);
    }

    public void setText(String text) {
        mContent.put("text", text);
    }

    public void setImagePath(String imagePath) {
        mContent.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        mContent.put("url", url);
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    /**
     * show only records this share as the one on screen; the real OnekeyShare opens a platform
     * picker.
     */
    public void show(Context context) {
        synchronized (OnekeyShare.class) {
            sShowing = this;
        }
        System.out.println("OnekeyShare showing " + mContent + (mSso ? "" : " (no sso)"));
    }

    /** Whether a share is on screen. */
    public static synchronized boolean isShowing() {
        return sShowing != null;
    }

    /** The user shares to the named platform; the result holds what was shared. False when none is on screen. */
    public static boolean complete(String platform) {
        OnekeyShare s = take();
        if (s == null) {
            return false;
        }
        if (s.mCallback != null) {
            s.mCallback.onComplete(new Platform(platform), Platform.ACTION_SHARE, new HashMap<>(s.mContent));
        }
        return true;
    }

    /** The user closes the share on the named platform. */
    public static boolean cancel(String platform) {
        OnekeyShare s = take();
        if (s == null) {
            return false;
        }
        if (s.mCallback != null) {
            s.mCallback.onCancel(new Platform(platform), Platform.ACTION_SHARE);
        }
        return true;
    }

    /** Sharing to the named platform fails with the given error. */
    public static boolean fail(String platform, Throwable error) {
        OnekeyShare s = take();
        if (s == null) {
            return false;
        }
        if (s.mCallback != null) {
            s.mCallback.onError(new Platform(platform), Platform.ACTION_SHARE, error);
        }
        return true;
    }

    private static synchronized OnekeyShare take() {
        OnekeyShare s = sShowing;
        sShowing = null;
        return s;
    }
}
