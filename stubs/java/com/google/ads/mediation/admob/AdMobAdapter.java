/* Stand-in for the AdMob mediation adapter (play-services-ads is not served here): the class that
 * an ad request's network extras are keyed by. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
