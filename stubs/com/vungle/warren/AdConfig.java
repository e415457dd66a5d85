/*
 * Stand-in for the Vungle SDK (not served by any registry): play settings; none are used.
 */
package com.vungle.warren;

public class AdConfig {
}
