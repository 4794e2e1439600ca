// Stand-in for Google Mobile Ads (an ad service, not served here): a request for an ad.
package com.google.android.gms.ads;

/**
 * Constructed directly, unlike the real AdRequest.Builder.
 */
public class AdRequest {
}
