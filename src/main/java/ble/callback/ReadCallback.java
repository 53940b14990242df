/*
 * Marker base for read callbacks; the indicate callback extends it.
 */
package ble.callback;

public abstract class ReadCallback extends CallbackBase{
}
