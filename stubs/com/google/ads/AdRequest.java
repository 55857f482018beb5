/*
 * Stand-in for the ad network's request, which is not served here: AdView takes it and loads
 * nothing.
 */
package com.google.ads;

public class AdRequest {
}
