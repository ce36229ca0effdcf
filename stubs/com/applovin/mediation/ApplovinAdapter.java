/*
 * Stand-in for AppLovin's AdMob mediation adapter class, which requests name to address their
 * network extras.
 */
package com.applovin.mediation;

public class ApplovinAdapter {
}
