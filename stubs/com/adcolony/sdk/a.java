/* Stand-in for the AdColony SDK class that the adapters probe for (ad service, not rebuilt). */
package com.adcolony.sdk;

public class a {
}
