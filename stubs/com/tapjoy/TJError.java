/*
 * Stand-in for the Tapjoy SDK (not served by any registry): a request error; none is made.
 */
package com.tapjoy;

public class TJError {
}
