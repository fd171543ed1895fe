/*
 * Walks one rewarded interstitial through the adapter under Robolectric and prints each result and
 * listener event to standard output. A reflective proxy acts as the listener. The settings give
 * portrait and landscape ad units. The run then loads and displays the ad, runs the main looper so
 * the dialog appears, taps the dialog, and dismisses it once the 100 ms reward timer has passed.
 */
package com.peltabex.mediation.ads.adapters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the mediation layer's part for one rewarded interstitial, printing each step.
 * Run with: mvn -q test -Dtest=MopubAdAdapterExample
 */
@RunWith(RobolectricTestRunner.class)
public class MopubAdAdapterExample {

    @Test
    public void run() throws InterruptedException {
        // Sends Android log output to the console, so log lines interleave with the printed steps.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MopubAdAdapter adapter = new MopubAdAdapter(activity, 1);
        // Every listener method takes the adapter as its only argument, so args[0] is always the
        // source.
        adapter.setListener((AdAdapterListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdAdapterListener.class}, (proxy, method, args) -> {
                    AdAdapter source = (AdAdapter) args[0];
                    System.out.println("event " + method.getName() + " from " + source.getName() + ", error " + source.getError());
                    return null;
                }));
        adapter.setRewarded(true, 100);

        HashMap<String, String> settings = new HashMap<>();
        settings.put("pp", "portrait-unit");
        settings.put("pl", "landscape-unit");
        adapter.onSettingsUpdated(activity, settings);
        System.out.println(adapter.getName() + " adapter " + adapter.adapterVersion() + ", needs API "
                + adapter.minimumAPIVersion() + ", provider " + adapter.providerVersion());

        System.out.println("capable of loading: " + adapter.isCapableOfLoading() + ", load error: " + adapter.loadAd());
        System.out.println("available: " + adapter.isAdAvailable());
        System.out.println("displayed: " + adapter.displayAd());
        Looper looper = Looper.getMainLooper();
        // Runs the queued main-thread work, so the dialog's show callback fires before the dialog
        // is fetched.
        shadowOf(looper).idle();

        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Waiting longer than the 100 ms timer should make the close report
        // onRewardedVideoCompleted before onAdClosed.
        Thread.sleep(150);
        ad.dismiss();
        shadowOf(looper).idle();
    }
}
