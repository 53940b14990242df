/*
 * Empty marker interface for the views that presenters are bound to.
 */
package com.quarero.app.common.base;

public interface BaseView {
}
