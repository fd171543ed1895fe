/*
 * Connects two MoPub interstitials, one for portrait and one for landscape, to the mediation
 * layer's AdAdapter contract. onSettingsUpdated reads the portrait and landscape ad unit ids from
 * a settings map, using tablet or phone keys. For each changed id it rebuilds that interstitial
 * through the factory and registers this adapter as its listener. loadAd, isAdAvailable and
 * displayAd each check the current orientation and act only on the matching interstitial. MoPub
 * callbacks set the inherited error field and forward events to listener. Click, shown and dismiss
 * events are forwarded only for the last interstitial shown, and rewarded completion is timed from
 * show to dismiss.
 */
package com.peltabex.mediation.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.peltabex.mediation.ads.APIVersion;
import com.peltabex.mediation.ads.OrientationProvider;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.m2.mobileads.MoPubErrorCode;
import com.peltabex.mediation.m2.mobileads.MoPubInterstitial;
import com.peltabex.mediation.util.FuseProviderError;

import java.util.Date;
import java.util.HashMap;

/**
 * This adapter supports the Mopub ad provider
 */
public class MopubAdAdapter extends AdAdapter implements MoPubInterstitial.InterstitialAdListener {
    
    private static final String TAG = "MopubAdAdapter";
    /**
     * Both setters create interstitials only through this factory.
     */
    private final InterstitialFactory interstitialFactory = new InterstitialFactory();
    /**
     * Each load, availability check and display asks this provider again, so each call follows the
     * orientation at that moment.
     */
    private final OrientationProvider orientationProvider;
    public final static String name = "Mopub";
    
    private MoPubInterstitial portraitInterstitial;
    private MoPubInterstitial landscapeInterstitial;
    /**
     * Assigned only when show() returns true; the click, shown and dismiss callbacks ignore any
     * interstitial that is not this one.
     */
    private MoPubInterstitial lastDisplayedInterstitial;
    
    private String portraitAdUnitId;
    private String landscapeAdUnitId;
    
    private Activity activity;
    /**
     * Recorded when a rewarded ad is shown; dismissal compares the elapsed milliseconds against
     * rewardTimer.
     */
    private Date startDisplayTime; 
    
    public MopubAdAdapter(Context context, int level) {
        super(context, level);
        orientationProvider = new OrientationProvider(context);
    }
    
    @Override
    public APIVersion adapterVersion() {
        return new APIVersion(2, 1, 0);
    }

    @Override
    public boolean displayAd() {
    
        // This check only logs and does not return; the second availability check below decides
        // what happens.
        if (!isAdAvailable()) {
            FuseLog.d(TAG, "Failed to display ad: none available");
        } 
        boolean isPortrait = orientationProvider.isPortrait();
        
        MoPubInterstitial interstitialToDisplay = null;
        // Availability already requires the current orientation's interstitial to be non-null and
        // ready, so a null here means no ready ad.
        if (isAdAvailable()) {
            interstitialToDisplay = isPortrait ? portraitInterstitial : landscapeInterstitial;
        }
        
        boolean result = false;
        if (interstitialToDisplay == null) {
            FuseLog.e(TAG, "Failed to display ad: none available");
            // The error is set to no fill both when nothing is ready and when show() returns
            // false.
            error = FuseProviderError.PROVIDER_NO_FILL;
        } else {
            result = interstitialToDisplay.show();
            if (result) {
                lastDisplayedInterstitial = interstitialToDisplay;
            } else {
                error = FuseProviderError.PROVIDER_NO_FILL;
            }
            
            FuseLog.d(TAG, "Displaying ad for orientation: " + (isPortrait ? "Portrait" : "Landscape")+ ", Success: " + (result ? "YES" : "NO"));
        }
        
        return result;
    }

    @Override
    public String getName() {
        return MopubAdAdapter.name;
    }

    @Override
    public boolean isAdAvailable() {
        boolean isAdAvailable = true;
        boolean isPortrait = orientationProvider.isPortrait();
        
        if (isPortrait) {
            // The null check is needed because an interstitial exists only after a setter has
            // received a non-empty id and a non-null activity.
            isAdAvailable = (portraitInterstitial != null) && portraitInterstitial.isReady();
        } else {
            isAdAvailable = (landscapeInterstitial != null) && landscapeInterstitial.isReady();
        }
        
        FuseLog.v(TAG, "Checking ready status for " + (isPortrait ? "Portrait" : "Landscape") + ": " + (isAdAvailable ? "Ready" : "Not Ready"));
        
        return isAdAvailable;
    }

    @Override
    public boolean isCapableOfLoading() {
        // Either orientation is enough here, but loadAd only uses the current one; in portrait
        // with only a landscape id configured, loadAd returns an adapter error.
        return portraitInterstitial != null || landscapeInterstitial != null;
    }

    @Override
    public FuseProviderError loadAd() {
        
        boolean isPortrait = orientationProvider.isPortrait();
        boolean isLoading = false;
        
        if (isPortrait && portraitInterstitial != null) {
            // Clearing the error first drops any earlier failure; onInterstitialFailed sets it
            // again if this load fails.
            error = null;
            portraitInterstitial.load();
            isLoading = true;
        } else if (!isPortrait && landscapeInterstitial != null) {
            error = null;
            landscapeInterstitial.load();
            isLoading = true;
        }
        
        // Null means a load has started, and its outcome arrives later through
        // onInterstitialLoaded or onInterstitialFailed.
        return isLoading ? null : FuseProviderError.PROVIDER_ADAPTER_ERROR;
        
    }

    @Override
    public APIVersion minimumAPIVersion() {
        return new APIVersion(2,2,0);
    }
    
    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        // A click is reported both as a click and as leaving the app.
        if (interstitial == lastDisplayedInterstitial && listener != null) {
            listener.onAdClicked(this);
            listener.onWillLeaveApp(this);
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        if (interstitial == lastDisplayedInterstitial && listener != null) {
            // The reward needs rewarded mode, a recorded show time and strictly more than
            // rewardTimer milliseconds on screen; with rewardTimer 30000, a dismiss at 30001 ms
            // counts but one at 30000 ms does not, and completion is sent before the close.
            if (this.isRewarded && this.startDisplayTime != null && (new Date().getTime()-this.startDisplayTime.getTime() > rewardTimer)) {
                listener.onRewardedVideoCompleted(this);
            }
            listener.onAdClosed(this);
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // No lastDisplayedInterstitial check is made here, so a failure from either interstitial
        // is reported and overwrites the shared error.
        switch(errorCode) {
          case NO_FILL:
          case NETWORK_NO_FILL:
            error = FuseProviderError.PROVIDER_NO_FILL;
            break;
          case NETWORK_TIMEOUT:
            error = FuseProviderError.PROVIDER_TIMED_OUT;
            break;
          default:
            error = FuseProviderError.PROVIDER_ADAPTER_ERROR;
            break;
        }        
        if (listener != null){
            listener.onAdFailedToLoad(this);
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // A load from either interstitial reports availability, whatever the current orientation.
        if (listener != null) {
            listener.onAdAvailable(this);
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        if (interstitial == lastDisplayedInterstitial) {
            if (listener != null) {
                listener.onAdDisplayed(this);
            }
            // Timing starts only for the interstitial that displayAd actually showed.
            if (this.isRewarded) {
                this.startDisplayTime = new Date();
            }
        }
    }


    @Override
    public void onSettingsUpdated(Activity act, HashMap<String, String> settings) {
      // The setters receive act rather than the stored activity, so a call with a null act
      // rebuilds no interstitial.
      if (act != null) {
        activity = act;
      }
        
      if (settings != null) {
        // Tablets read the tp and tl keys and phones read pp and pl; a missing key leaves that
        // orientation unchanged.
        String portraitId = settings.get(isTablet()?"tp":"pp");
        String landscapeId = settings.get(isTablet()?"tl":"pl");
        
        if (portraitId != null && (portraitAdUnitId == null || !portraitId.equals(portraitAdUnitId))) {
          this.setPortraitAdUnitId(portraitId, act);
        }
        if (landscapeId != null && (landscapeAdUnitId == null || !landscapeId.equals(landscapeAdUnitId))) {
          this.setLandscapeAdUnitId(landscapeId, act);
        }

      }
    }

    @Override
    public APIVersion providerVersion() {
        return new APIVersion(4,5,1);
    }

    
    /**
     * Set the adunit id to use in landscape orientation
     * @param adunitId The landscape adunit id of the interstitial you wish to display
     * @param activity The activity the interstitial will be running in
     * @return true if the adunit id changed, false if the interstitial was not recreated
     */
    public boolean setLandscapeAdUnitId(String adunitId, Activity activity) throws IllegalArgumentException {
      boolean valueChanged = false;
      // A null or empty id, or a null activity, changes nothing and returns false.
      if (adunitId != null && !adunitId.isEmpty() && activity != null) {
        FuseLog.d(TAG, "Setting landscape adunit id: " + adunitId + "; Previous adunit id: " + this.landscapeAdUnitId);
        if (landscapeAdUnitId == null || !landscapeAdUnitId.equals(adunitId)) {
          this.landscapeAdUnitId = adunitId;
          if (landscapeInterstitial != null) {
            // The previous instance is destroyed before its reference is replaced, so the adapter
            // holds only one landscape interstitial.
            landscapeInterstitial.destroy();
          }
          landscapeInterstitial = interstitialFactory.createInterstitial(adunitId, activity);
          // Registering this adapter routes the new interstitial's events to the callback methods
          // above.
          landscapeInterstitial.setInterstitialAdListener(this);
          valueChanged = true;
          
          FuseLog.v(TAG, "Created new landscape interstitial with adunit: " + landscapeAdUnitId + " | "+landscapeInterstitial.hashCode());
        }
      }
      
      return valueChanged;
       
    }
    
    /**
     * Set the adunit id to use in portrait orientation
     * @param adunitId The portrait adunit id of the interstitial you wish to display
     * @param activity The activity the interstitial will be running in
     * @return true if the adunit id changed, false if the interstitial was not recreated
     */
    public boolean setPortraitAdUnitId(String adunitId, Activity activity) throws IllegalArgumentException {
      boolean valueChanged = false;
      // A null or empty id, or a null activity, changes nothing and returns false; an unchanged id
      // also returns false without a rebuild.
      if (adunitId != null && !adunitId.isEmpty() && activity != null) {
        FuseLog.d(TAG, "Setting portrait adunit id: " + adunitId + "; Previous adunit id: " + this.portraitAdUnitId);
        if (portraitAdUnitId == null || !portraitAdUnitId.equals(adunitId)) {
          this.portraitAdUnitId = adunitId;
          if (portraitInterstitial != null) {
            // The previous portrait interstitial is destroyed before a new one takes its place.
            portraitInterstitial.destroy();
          }
          portraitInterstitial = interstitialFactory.createInterstitial(adunitId, activity);
          // Without this registration the new interstitial's loads, failures and clicks would not
          // reach the listener.
          portraitInterstitial.setInterstitialAdListener(this);
          valueChanged = true;
  
          FuseLog.v(TAG, "Created new portrait interstitial with adunit: " + portraitAdUnitId + " | " + portraitInterstitial.hashCode());
        }
      }
      
      return valueChanged;
    }
    
    
    /**
     * Creates new MoPubInterstitial objects.  Should not be called manually
     */
    public static class InterstitialFactory {
        /**
         * Each call builds a new interstitial; the constructor takes the activity first and the ad
         * unit id second.
         */
        public MoPubInterstitial createInterstitial(String adunitId, Activity activity) {
            return new MoPubInterstitial(activity, adunitId);
        }
    }
        
}
