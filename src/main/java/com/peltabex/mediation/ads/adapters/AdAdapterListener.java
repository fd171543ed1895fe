/*
 * Hears an adapter's lifecycle events. Each event passes the adapter that fired it, so the
 * listener can read that adapter's name or error.
 */
package com.peltabex.mediation.ads.adapters;

/**
 * The mediation layer's side: hears an adapter's events.
 */
public interface AdAdapterListener {
    void onAdAvailable(AdAdapter adapter);

    void onAdFailedToLoad(AdAdapter adapter);

    void onAdDisplayed(AdAdapter adapter);

    void onAdClicked(AdAdapter adapter);

    void onWillLeaveApp(AdAdapter adapter);

    void onRewardedVideoCompleted(AdAdapter adapter);

    void onAdClosed(AdAdapter adapter);
}
