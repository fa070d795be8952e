// Stand-in for Google Mobile Ads' initialization report (see MobileAds).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
