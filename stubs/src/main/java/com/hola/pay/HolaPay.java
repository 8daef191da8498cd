// Stand-in for the payment record service: keeps the logged payments in memory and prints them.
package com.hola.pay;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class HolaPay {

    /** Each entry: player id, purchase JSON, signature. */
    private static final List<String[]> PAYMENTS = new ArrayList<>();

    public static synchronized void logPayment(Context context, String playerId, String purchaseJson, String signature) {
        PAYMENTS.add(new String[]{playerId, purchaseJson, signature});
        System.out.println("HolaPay payment " + playerId + " " + purchaseJson);
    }

    /** The payments logged so far, oldest first. */
    public static synchronized List<String[]> payments() {
        return new ArrayList<>(PAYMENTS);
    }

    public static synchronized void reset() {
        PAYMENTS.clear();
    }
}
