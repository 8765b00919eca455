package com.selrotra.amanda.reward;

/**
 * Listener given to RewardsManager.init.
 */
public interface IRewardEvents {

    void addReward(int coins);

    /**
     * Returns true when the listener showed its own popup, so the native dialog is skipped.
     */
    boolean showPopup(String title, String body);
}
