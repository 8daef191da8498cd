// Stand-in for the game account sign-in service: signs the player in locally and keeps who is signed in.
package com.hola.account;

import android.content.Context;

public class HolaLogin {

    private static String sAccount;

    public static void guestLogin(Context context, String playerId) {
        signIn("guest:" + playerId);
    }

    public static void facebookLogin(Context context, String playerId, String openId, String openToken) {
        signIn("facebook:" + playerId + ":" + openId);
    }

    /** Who is signed in ("guest:<player>" or "facebook:<player>:<openId>"), or null. */
    public static synchronized String account() {
        return sAccount;
    }

    private static synchronized void signIn(String account) {
        sAccount = account;
        System.out.println("HolaLogin signed in " + account);
    }
}
