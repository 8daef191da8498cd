// Stand-in for the game account sign-in service: signs the player in locally and prints who signed in.
package com.hola.account;

import android.content.Context;

public class HolaLogin {

    public static void guestLogin(Context context, String playerId) {
        signIn("guest:" + playerId);
    }

    public static void facebookLogin(Context context, String playerId, String openId, String openToken) {
        signIn("facebook:" + playerId + ":" + openId);
    }

    private static void signIn(String account) {
        System.out.println("HolaLogin signed in " + account);
    }
}
