// Stand-in for Google Mobile Ads' AdManagerAdView: shows a plain light-grey "Reklama" box of the ad's size and reports it loaded, as ad services are not rebuilt here.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class AdManagerAdView extends FrameLayout {

    private AdSize mAdSize;
    private AdListener mAdListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    /** The first size is the one shown. */
    public void setAdSizes(AdSize... adSizes) {
        mAdSize = adSizes[0];
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** A destroyed view tells its listener of no later load. */
    public void destroy() {
        mAdListener = null;
    }

    public void loadAd(AdManagerAdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        TextView box = new TextView(getContext());
        box.setText("Reklama");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.DKGRAY);
        box.setBackgroundColor(Color.LTGRAY);
        removeAllViews();
        addView(box, new LayoutParams((int) (mAdSize.getWidth() * density), (int) (mAdSize.getHeight() * density), Gravity.CENTER_HORIZONTAL));
        // Like the ads SDK, the listener hears of the load later, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }
}
