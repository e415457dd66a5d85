/*
 * Holds an audio stream's format as public final fields that are set once, through the static
 * factory a, which passes its eleven arguments to the private constructor unchanged and in the
 * same order. Nothing is checked or copied. The initialization-data list and the DRM data are kept
 * as the references given, so a caller that later changes that list also changes this format.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

import java.util.List;

/**
 * The format of an audio stream, as read from its headers.
 */
public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int maxInputSize;
    public final int channelCount;
    public final int sampleRate;
    public final List<byte[]> initializationData;
    public final DrmInitData drmInitData;
    public final int selectionFlags;
    public final String language;

    /**
     * Private, so a is the only way to build a Format. Several neighbouring parameters share a
     * type (int or String), so the argument order in a must match this list exactly: a swap would
     * compile without error.
     */
    private Format(String id, String sampleMimeType, String codecs, int bitrate, int maxInputSize,
                   int channelCount, int sampleRate, List<byte[]> initializationData,
                   DrmInitData drmInitData, int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.initializationData = initializationData;
        this.drmInitData = drmInitData;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    /** An audio format. */
    public static Format a(String id, String sampleMimeType, String codecs, int bitrate,
                           int maxInputSize, int channelCount, int sampleRate,
                           List<byte[]> initializationData, DrmInitData drmInitData,
                           int selectionFlags, String language) {
        return new Format(id, sampleMimeType, codecs, bitrate, maxInputSize, channelCount,
                sampleRate, initializationData, drmInitData, selectionFlags, language);
    }
}
