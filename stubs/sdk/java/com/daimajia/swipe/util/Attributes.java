// Stand-in for com.daimajia.swipe.util.Attributes of daimajia's AndroidSwipeLayout, which no registry serves.
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {
        /** Opening a row closes the other open row. */
        Single,
        Multiple
    }
}
