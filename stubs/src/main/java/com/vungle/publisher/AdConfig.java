// Stand-in for the Vungle SDK: the play settings of an ad.
package com.vungle.publisher;

public class AdConfig {

    private String incentivizedUserId;

    public void setIncentivizedUserId(String incentivizedUserId) {
        this.incentivizedUserId = incentivizedUserId;
    }
}
