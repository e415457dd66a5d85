/* Stand-in for AdColony's zone type (ad service, not rebuilt). */
package com.adcolony.sdk;

public class n {
}
