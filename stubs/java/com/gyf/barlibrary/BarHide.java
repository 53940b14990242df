// Stand-in for com.gyf.barlibrary.BarHide of the unserved ImmersionBar library: which system
// bars to hide.
package com.gyf.barlibrary;

/**
 * Only FLAG_SHOW_BAR exists here; the library's enum also has the hide flags.
 */
public enum BarHide {
    /** Shows the status and navigation bars again. */
    FLAG_SHOW_BAR
}
