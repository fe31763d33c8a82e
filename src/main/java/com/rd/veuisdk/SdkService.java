/*
 * Holds one compress configuration, a builder default until the app replaces it; the replacement
 * is stored as given, with no null check.
 */
package com.rd.veuisdk;

import com.rd.veuisdk.manager.CompressConfiguration;

/**
 * The settings the app gives the video code.
 */
public class SdkService {
    private CompressConfiguration compressConfiguration = new CompressConfiguration.Builder().get();

    public void initCompressConfiguration(CompressConfiguration configuration) {
        compressConfiguration = configuration;
    }

    public CompressConfiguration getCompressConfiguration() {
        return compressConfiguration;
    }
}
