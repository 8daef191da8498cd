// Stand-in for the IronSource SDK: the placement a reward was earned in, with its reward.
package com.ironsource.mediationsdk.model;

/**
 * Lacks IronSource's getter methods for the placement name and reward.
 */
public class Placement {

    private final String name;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        this.name = name;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public String toString() {
        return name + ": " + rewardAmount + " " + rewardName;
    }
}
