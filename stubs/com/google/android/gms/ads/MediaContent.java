/*
 * Stand-in for the AdMob SDK: the media of a native ad (the stand-in's ads carry none).
 */
package com.google.android.gms.ads;

/**
 * Offers no aspect ratio or video state, which the SDK's media content reports.
 */
public class MediaContent {
}
