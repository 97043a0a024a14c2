// Stand-in for Google Mobile Ads' LoadAdError: the failure type of AdListener; the placeholder ad (AdManagerAdView) never fails.
package com.google.android.gms.ads;

public final class LoadAdError {
}
