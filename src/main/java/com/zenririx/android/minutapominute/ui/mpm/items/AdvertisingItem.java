/*
 * Binds an ad-manager banner into a list row's advertising area. A new banner is built only when
 * the billboard holder's tag differs from the requested ad unit id. The tag is the state shared
 * between binds and the ad listener. It is cleared before each new load and set to the unit id
 * only once a banner loads, so a later bind with the same id keeps the existing view. On a new id,
 * the old banner views are destroyed and removed, a placeholder is shown and a fresh view is
 * loaded. The fade-in hides the placeholder when it starts, while a failed load hides the whole
 * advertising holder.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AdvertisingItem {

    /**
     * advertisingId must be non-null, because equals is called on it; the context is used only to
     * create the new ad view.
     */
    public static void showAdvertising(final MpmItemViewHolder vh, final Context context,
                                       final String advertisingId) {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(vh.advertisingHolder);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(vh.advertisingSeparator);

        vh.advertisingPlaceHolder.setBackgroundResource(android.R.color.transparent);
        vh.advertisingHolder.setVisibility(View.VISIBLE);

        // A matching tag means a banner for this unit already loaded into this holder, so only the
        // placeholder is hidden. A null tag (loading, failed or never loaded) never matches and
        // always leads to a new request.
        if (advertisingId.equals(vh.advertisingBillboardHolder.getTag())) {
            vh.advertisingPlaceHolder.setVisibility(View.GONE);
        } else {
            final AdManagerAdView finalAdView = new AdManagerAdView(context);
            // Each previous banner is destroyed before the views are removed, so its ad resources
            // are released rather than left on a detached view.
            for (int i = 0; i < vh.advertisingBillboardHolder.getChildCount(); i++) {
                final View child = vh.advertisingBillboardHolder.getChildAt(i);
                if (child instanceof AdManagerAdView) {
                    ((AdManagerAdView) child).destroy();
                }
            }
            vh.advertisingBillboardHolder.removeAllViews();
            vh.advertisingPlaceHolder.setVisibility(View.VISIBLE);
            finalAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            finalAdView.setAdSizes(new AdSize(320, 100));
            finalAdView.setAdUnitId(advertisingId);
            vh.advertisingBillboardHolder.addView(finalAdView);

            // The tag stays null until onAdLoaded, so a rebind while this request is pending
            // starts a new request instead of treating the pending banner as shown.
            vh.advertisingBillboardHolder.setTag(null);
            finalAdView.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    final String msg = "onAdFailedToLoad AdvertisingId: " + advertisingId + " Error: " + error;
                    FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
                    Log.e("onAdFailedToLoad", msg);
                    // A rebind with another ad removes this view from the holder, so a late
                    // callback for it must not hide the holder that the newer banner now uses.
                    if (finalAdView.getParent() != vh.advertisingBillboardHolder) {
                        return;
                    }

                    vh.advertisingHolder.setVisibility(View.GONE);
                    vh.advertisingBillboardHolder.setTag(null);
                }

                @Override
                public void onAdLoaded() {
                    // The same stale-view guard applies here: only the banner still attached to
                    // this holder may mark it as loaded.
                    if (finalAdView.getParent() != vh.advertisingBillboardHolder) {
                        return;
                    }
                    vh.advertisingBillboardHolder.setTag(advertisingId);

                    // The fade runs from fully transparent to opaque over 350 milliseconds, and
                    // the placeholder is hidden as soon as the fade begins.
                    final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(350);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            vh.advertisingPlaceHolder.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                    });
                    finalAdView.startAnimation(alphaAnimation);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }

            });
            finalAdView.loadAd(new AdManagerAdRequest.Builder().build());
        }
    }

}
