/*
 * Has no fields or methods; it declares only the type.
 */
package org.galvalor.stark.core.natives;

public class NativeParameterConfig {
}
