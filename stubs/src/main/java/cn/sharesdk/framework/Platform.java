// Stand-in for a share target (social network) of the share SDK.
package cn.sharesdk.framework;

public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
