/*
 * Sets the contract that every ad provider adapter keeps with the mediation layer: identity and
 * versions, loading, availability, display and settings updates. The mediation layer gives the
 * adapter a listener and a rewarded mode, then calls loadAd and displayAd. The subclass records
 * its latest failure in the shared error field, which getError exposes, and reports progress
 * through the listener. The tablet check lets subclasses choose settings by screen size.
 */
package com.peltabex.mediation.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.peltabex.mediation.ads.APIVersion;
import com.peltabex.mediation.util.FuseProviderError;

import java.util.HashMap;

/**
 * The base of every ad provider adapter that the mediation layer drives.
 */
public abstract class AdAdapter {
    protected final Context context;
    protected final int level;
    /**
     * The latest failure a subclass recorded, or null until one is set.
     */
    protected FuseProviderError error;
    protected AdAdapterListener listener;
    /**
     * Set only through setRewarded, always together with the timer.
     */
    protected boolean isRewarded;
    /** How long, in ms, a rewarded ad must stay up to earn its reward. */
    protected long rewardTimer;

    public AdAdapter(Context context, int level) {
        this.context = context;
        this.level = level;
    }

    public void setListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    public void setRewarded(boolean isRewarded, long rewardTimer) {
        this.isRewarded = isRewarded;
        this.rewardTimer = rewardTimer;
    }

    public FuseProviderError getError() {
        return error;
    }

    public boolean isTablet() {
        // Masking screenLayout keeps only its size bits, so large and extra-large screens count as
        // tablets, while small and normal screens do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public abstract APIVersion adapterVersion();

    public abstract APIVersion minimumAPIVersion();

    public abstract APIVersion providerVersion();

    public abstract String getName();

    public abstract boolean displayAd();

    public abstract boolean isAdAvailable();

    public abstract boolean isCapableOfLoading();

    public abstract FuseProviderError loadAd();

    public abstract void onSettingsUpdated(Activity activity, HashMap<String, String> settings);
}
