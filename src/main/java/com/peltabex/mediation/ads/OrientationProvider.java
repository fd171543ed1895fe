/*
 * Reports whether the screen is portrait from the context's current configuration, read fresh on
 * each call.
 */
package com.peltabex.mediation.ads;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells the current orientation from the context's configuration.
 */
public class OrientationProvider {
    private final Context context;

    public OrientationProvider(Context context) {
        this.context = context;
    }

    public boolean isPortrait() {
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
