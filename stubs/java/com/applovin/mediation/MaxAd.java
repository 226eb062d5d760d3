// Stand-in for AppLovin MAX's loaded ad: the ad service is not part of this project.
package com.applovin.mediation;

/**
 * Empty here, while AppLovin's MaxAd declares getters such as getAdUnitId.
 */
public interface MaxAd {
}
