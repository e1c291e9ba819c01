// Stand-in for the ad SDK's com.google.ads.AdRequest (see README): an empty request that AdView
// takes.
package com.google.ads;

public class AdRequest {
}
