/*
 * Callbacks reporting a rewarded ad's outcome or resuming the flow.
 */
package com.ralbetec.utilities;

public interface AdCallback {
    void OnRewardedEarned();
    void OnRewardedDeclined();
    void OnContinueWithFlow();
}
