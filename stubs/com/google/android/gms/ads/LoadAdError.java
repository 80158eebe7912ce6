// Stand-in for Google Mobile Ads' load error, which the stand-in loaders report.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
