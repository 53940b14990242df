/*
 * Ordinals follow declaration order, so TIP_TYPE6 has ordinal 2, not 6.
 */
package com.quarero.newRetail.blue.tima_dialog;

/** The kinds of TipDialog: 1 an activation error, 2 the activation steps, 6 a car-operation confirm, default a prompt. */
public enum TipType {
    TIP_TYPE1,
    TIP_TYPE2,
    TIP_TYPE6,
    TIP_TYPE_DEFAULT
}
