/*
 * Checks MopubAdAdapter under Robolectric against the stub interstitial, which loads at once and
 * shows a dialog whose only text is the ad unit id. A proxy listener records each event's method
 * name in call order, so the tests can assert exact event sequences. Helpers load, display, idle
 * the main looper and read the shown unit back from the dialog. The cases cover choosing units
 * from settings by screen size and orientation, rebuilding only when an id changes, the load and
 * display rules, clicks, reward timing, error mapping and dropping events from another
 * interstitial.
 */
package com.peltabex.mediation.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltabex.mediation.m2.mobileads.MoPubErrorCode;
import com.peltabex.mediation.m2.mobileads.MoPubInterstitial;
import com.peltabex.mediation.util.FuseProviderError;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MopubAdAdapterTest {
    /**
     * Starts empty in each test, because JUnit builds a new instance for every test. Some tests
     * clear it to skip the events from setup.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private MopubAdAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new MopubAdAdapter(activity, 1);
        adapter.setListener((AdAdapterListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdAdapterListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
    }

    private static HashMap<String, String> settings(String... keysAndValues) {
        HashMap<String, String> settings = new HashMap<>();
        // Takes the arguments in alternating key and value order, so settings("pp", "p1", "pl",
        // "l1") gives {pp=p1, pl=l1}. An odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return settings;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads and displays the current orientation's ad; returns the ad unit that the shown ad names. */
    private TextView show() {
        assertNull(adapter.loadAd());
        assertTrue(adapter.displayAd());
        // Idling delivers the dialog's queued show callback, and after that the events include
        // onAdDisplayed.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The stub's dialog holds a single TextView with the ad unit id, so its text names the
        // unit that was shown.
        return (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String shownUnit() {
        return show().getText().toString();
    }

    @Test
    public void settingsPickPhoneUnitsAndKeepThemWhenKeyOrActivityIsMissing() {
        // On a normal-size screen the phone key pp wins, and tp is ignored.
        adapter.onSettingsUpdated(activity, settings("pp", "p1", "pl", "l1", "tp", "t1"));
        assertEquals("p1", shownUnit());
        // A map without pp leaves the portrait unit p1 in place.
        adapter.onSettingsUpdated(activity, settings("pl", "l2"));
        assertEquals("p1", shownUnit());
        // With a null activity, even a new pp value is not applied.
        adapter.onSettingsUpdated(null, settings("pp", "p2"));
        assertEquals("p1", shownUnit());
    }

    /**
     * The large qualifier makes isTablet true, so tp is chosen over pp.
     */
    @Test
    @Config(qualifiers = "large")
    public void settingsPickTabletUnitsOnTablet() {
        adapter.onSettingsUpdated(activity, settings("pp", "p1", "tp", "t1"));
        assertEquals("t1", shownUnit());
    }

    @Test
    public void adUnitRebuildsOnlyOnChange() {
        // Null or empty ids and a null activity return false, and nothing is built.
        assertFalse(adapter.setPortraitAdUnitId(null, activity));
        assertFalse(adapter.setPortraitAdUnitId("", activity));
        assertFalse(adapter.setPortraitAdUnitId("a", null));
        assertTrue(adapter.setPortraitAdUnitId("a", activity));
        adapter.loadAd();
        // The same id returns false and keeps the loaded interstitial available. A different id
        // returns true and drops the loaded ad.
        assertFalse(adapter.setPortraitAdUnitId("a", activity));
        assertTrue(adapter.isAdAvailable());
        assertTrue(adapter.setPortraitAdUnitId("b", activity));
        assertFalse(adapter.isAdAvailable());
    }

    @Test
    public void loadNeedsCurrentOrientationsInterstitial() {
        // With no unit set yet, nothing can load.
        assertFalse(adapter.isCapableOfLoading());
        adapter.setLandscapeAdUnitId("l", activity);
        assertTrue(adapter.isCapableOfLoading());
        // Only a landscape unit exists while the screen is portrait, so the load fails with an
        // adapter error and fires no event. Later, only the successful load adds onAdAvailable.
        assertEquals(FuseProviderError.PROVIDER_ADAPTER_ERROR, adapter.loadAd());
        assertFalse(adapter.isAdAvailable());
        adapter.setPortraitAdUnitId("p", activity);
        assertNull(adapter.loadAd());
        assertTrue(adapter.isAdAvailable());
        assertEquals(List.of("onAdAvailable"), events);
    }

    @Test
    public void availabilityAndDisplayFollowOrientation() {
        adapter.setPortraitAdUnitId("p", activity);
        adapter.setLandscapeAdUnitId("l", activity);
        adapter.loadAd();
        // In landscape, availability checks the landscape interstitial, which was never loaded.
        // shownUnit then loads and shows it.
        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(adapter.isAdAvailable());
        assertEquals("l", shownUnit());
    }

    @Test
    public void displayShowsAdOnceThenFailsWithNoFill() {
        // Displaying with nothing loaded returns false and records no fill.
        assertFalse(adapter.displayAd());
        assertEquals(FuseProviderError.PROVIDER_NO_FILL, adapter.getError());
        adapter.setPortraitAdUnitId("p", activity);
        show();
        assertNull(adapter.getError());
        assertEquals(List.of("onAdAvailable", "onAdDisplayed"), events);
        // The stub clears ready when it shows, so a second display without a reload gets no fill
        // again.
        assertFalse(adapter.displayAd());
        assertEquals(FuseProviderError.PROVIDER_NO_FILL, adapter.getError());
    }

    @Test
    public void tapGivesClickedThenLeftApp() {
        adapter.setPortraitAdUnitId("p", activity);
        show().performClick();
        // A tap gives onAdClicked and then onWillLeaveApp, in that order.
        assertEquals(List.of("onAdAvailable", "onAdDisplayed", "onAdClicked", "onWillLeaveApp"), events);
    }

    /**
     * Shows one rewarded ad, waits shownFor ms, dismisses it, and returns only the events from the
     * close.
     */
    private List<String> closeAfter(long rewardTimer, long shownFor) throws InterruptedException {
        adapter.setRewarded(true, rewardTimer);
        adapter.setPortraitAdUnitId("p", activity);
        show();
        events.clear();
        Thread.sleep(shownFor);
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        return events;
    }

    @Test
    public void closeRewardsOnlyPastTheTimer() throws InterruptedException {
        // A 60,000 ms timer with an immediate close gives no reward. A 20 ms timer with a 60 ms
        // wait gives the reward just before the close.
        assertEquals(List.of("onAdClosed"), closeAfter(60_000, 0));
        assertEquals(List.of("onRewardedVideoCompleted", "onAdClosed"), closeAfter(20, 60));
    }

    @Test
    public void loadFailureMapsErrorCodes() {
        MoPubErrorCode[] codes = {MoPubErrorCode.NO_FILL, MoPubErrorCode.NETWORK_NO_FILL,
                MoPubErrorCode.NETWORK_TIMEOUT, MoPubErrorCode.UNSPECIFIED};
        FuseProviderError[] errors = {FuseProviderError.PROVIDER_NO_FILL, FuseProviderError.PROVIDER_NO_FILL,
                FuseProviderError.PROVIDER_TIMED_OUT, FuseProviderError.PROVIDER_ADAPTER_ERROR};
        for (int i = 0; i < codes.length; i++) {
            // The failure is mapped even with a null interstitial. Both no-fill codes become
            // PROVIDER_NO_FILL, a timeout becomes PROVIDER_TIMED_OUT, and UNSPECIFIED becomes
            // PROVIDER_ADAPTER_ERROR.
            adapter.onInterstitialFailed(null, codes[i]);
            assertEquals(errors[i], adapter.getError());
        }
        assertEquals(4, events.stream().filter("onAdFailedToLoad"::equals).count());
    }

    @Test
    public void eventsOfAnotherInterstitialAreDropped() {
        adapter.setPortraitAdUnitId("p", activity);
        show();
        events.clear();
        // This interstitial was not built by the adapter, so its shown, clicked and dismissed
        // events must not reach the listener.
        MoPubInterstitial other = new MoPubInterstitial(activity, "other");
        adapter.onInterstitialShown(other);
        adapter.onInterstitialClicked(other);
        adapter.onInterstitialDismissed(other);
        assertEquals(List.of(), events);
    }

    @Test
    public void identity() {
        assertEquals("Mopub", adapter.getName());
        assertEquals("2.1.0", adapter.adapterVersion().toString());
        assertEquals("2.2.0", adapter.minimumAPIVersion().toString());
        assertEquals("4.5.1", adapter.providerVersion().toString());
    }
}
