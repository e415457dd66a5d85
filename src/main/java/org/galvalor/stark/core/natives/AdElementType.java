package org.galvalor.stark.core.natives;

/**
 * Elements of a native ad that a layout can bind.
 */
public enum AdElementType {
    /** Ad title string*/
    TITLE,
    /** Ad content string*/
    TEXT,
    /** Ad image view*/
    MAIN_IMAGE,
    /** Ad Icon view*/
    ICON_IMAGE,
    /** Ad call-to-action string*/
    CALL_TO_ACTION,
    /** Ad video type support*/
    MEDIA_VIEW
}
