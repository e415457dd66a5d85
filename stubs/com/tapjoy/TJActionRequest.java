/*
 * Stand-in for the Tapjoy SDK (not served by any registry): a purchase or reward request of shown
 * content; none is made.
 */
package com.tapjoy;

public interface TJActionRequest {
}
