/*
 * Base for notify registry entries, adding nothing to CallbackBase.
 */
package ble.callback;

public abstract class NotifyCallback extends CallbackBase{
}
