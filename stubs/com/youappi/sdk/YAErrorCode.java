/* Stand-in for YouAppi's error codes (ad service, not rebuilt); the stand-in never fails. */
package com.youappi.sdk;

public enum YAErrorCode {
}
