// Stands in for the premium helper's AppLovinNativeAd (type only).
package com.telriro.ads.applovin

class AppLovinNativeAd
