/*
 * Base for write result callbacks, adding nothing to CallbackBase.
 */
package ble.callback;

public abstract class ResultCallback extends CallbackBase{
}
