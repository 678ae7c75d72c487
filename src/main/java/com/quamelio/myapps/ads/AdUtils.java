/*
 * Shows an interstitial ad on every seventh counted call. updateAdCounter keeps a running count in
 * shared preferences and, when it reaches its limit, calls showInterstitialAd. That method
 * launches InterstitialAdActivity only if isNetworkAvailable finds a usable network, and otherwise
 * shows a toast.
 */
package com.quamelio.myapps.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.quamelio.myapps.adsview.InterstitialAdActivity;

public class AdUtils {

    public static void showInterstitialAd(Context mContext) {
        if (isNetworkAvailable(mContext)) {
            Intent intent = new Intent(mContext, InterstitialAdActivity.class);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context requires this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, "Internet not connected!", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Needs an active network that is both available and connected or connecting; no
            // active network gives false.
            return netInfo != null && netInfo.isAvailable() &&
                    netInfo.isConnectedOrConnecting();
        } else {
            return false;
        }
    }

    public static void updateAdCounter(Context mContext) {
        SharedPreferences sPrefs = mContext.getSharedPreferences("com.quamelio.myapps.widget", Context.MODE_PRIVATE);
        int count = sPrefs.getInt("INTERSTITIAL_AD_COUNT", 0);
        // Counts 0 to 5 are incremented; at 6 the counter resets and the ad is requested, so from
        // 0 the seventh call shows it. A stored value above 6 matches neither branch and stays as
        // it is.
        if (count < 6) {
            SharedPreferences.Editor editor = sPrefs.edit();
            count++;
            editor.putInt("INTERSTITIAL_AD_COUNT", count);
            editor.commit();
        } else if (count == 6) {
            SharedPreferences.Editor editor = sPrefs.edit();
            editor.putInt("INTERSTITIAL_AD_COUNT", 0);
            editor.commit();

            AdUtils.showInterstitialAd(mContext);
        }
    }
}
