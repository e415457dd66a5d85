package com.google.android.exoplayer2.drm;

/**
 * DRM initialisation data of a stream; the header parsers hand it on to the Format unread.
 */
public final class DrmInitData {
}
