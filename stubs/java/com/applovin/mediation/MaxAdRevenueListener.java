// Stand-in for AppLovin MAX's revenue callback: the ad service is not part of this project.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
