/*
 * Stand-in for the AdBuddiz ad SDK, which no registry here serves. It shows no ad: it only
 * logs each call under the tag "AdBuddiz".
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

public class AdBuddiz {
    /**
     * The activity argument is ignored here, whereas the real AdBuddiz.showAd uses it to display
     * the ad.
     */
    public static void showAd(Activity activity) {
        Log.i("AdBuddiz", "showAd");
    }
}
