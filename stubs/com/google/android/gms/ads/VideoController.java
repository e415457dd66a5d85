/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): the video controller type.
 */
package com.google.android.gms.ads;

public class VideoController {
}
