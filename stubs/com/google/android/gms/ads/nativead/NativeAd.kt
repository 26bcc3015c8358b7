// Stands in for play-services-ads' NativeAd (only in versions from 20.0, not served here): type only.
package com.google.android.gms.ads.nativead

class NativeAd
