package org.galvalor.stark.admob.adapter;

/**
 * The kinds of AdMob native ad a loader asks for.
 */
public enum AdmobNativeType {
    ALL
}
