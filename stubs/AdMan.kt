// Stand-in for the ad service (no ad SDK is served to this build): it shows no ads.
package com.alnetra.murav5.camerabigbutton

import android.content.Context
import android.view.View

class AdMan(val context: Context) {
    fun displayBanner(view: View) {}
    fun displayRewardedVideoAd() {}
    fun displayInterstitial() {}
    fun addOneToCounter() {}
}
