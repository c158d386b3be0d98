/*
 * Handles Google Mobile Ads interstitial events for AdMobInterstitialHelper, using static state
 * held in InterstitialHelperBase. Closing an ad drops the helper's ad and resumes audio paused for
 * it. It then either asks AudioService to play the pending item if paused or clears the
 * play-pending flag. Finally it forgets the saved context and notifies the helper. A failed load
 * drops the ad and retries. A successful load only rechecks the pool id.
 */
package com.braladex.fullholybibleniv;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener
{
    final AdMobInterstitialHelper helper;
    
    InterstitialAdListener(final AdMobInterstitialHelper helper) {
        this.helper = helper;
    }
    
    @Override
    public final void onAdClosed() {
        this.helper.interstitialAd = null;
        final Context context = InterstitialHelperBase.pendingContext;
        if (context != null && InterstitialHelperBase.audioPausedForAd) {
            InterstitialHelperBase.resumeAudio(context);
            if (InterstitialHelperBase.pendingAudioItem != null) {
                final Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.braladex.fullholybibleniv.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pendingAudioItem = null;
            }
            else {
                InterstitialHelperBase.playPending = false;
            }
        }
        // The context is cleared whether or not audio was resumed above.
        InterstitialHelperBase.pendingContext = null;
        this.helper.onAdDismissed();
    }
    
    @Override
    public final void onAdFailedToLoad(final int errorCode) {
        this.helper.checkPoolId();
        this.helper.interstitialAd = null;
        this.helper.retryLoad();
    }
    
    @Override
    public final void onAdLoaded() {
        this.helper.checkPoolId();
    }
}
