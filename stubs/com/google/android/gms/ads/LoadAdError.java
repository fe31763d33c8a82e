/*
 * Stand-in for the AdMob SDK: why a load failed (the stand-in's loads never fail).
 */
package com.google.android.gms.ads;

/**
 * Carries no code or message, unlike the SDK's error.
 */
public class LoadAdError {
}
