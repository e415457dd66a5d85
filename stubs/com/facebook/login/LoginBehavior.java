/* Stand-in for the Facebook SDK (not served here). */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
