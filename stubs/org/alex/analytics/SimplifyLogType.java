/* Stand-in for the maker's analytics channel type (not served by any registry). */
package org.alex.analytics;

public enum SimplifyLogType {
    POLARIS
}
