package com.fennetix.dkfjava.utils;

/**
 * Compile-only placeholder (BLE transport issue): thrown by DkfBase's calls. The SDK issue writes
 * the exception itself.
 */
public class KppException extends Exception {
}
