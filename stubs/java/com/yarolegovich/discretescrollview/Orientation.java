// Replacement for DiscreteScrollView's Orientation (com.yarolegovich.discretescrollview), which is
// not served: the direction the list scrolls in.
package com.yarolegovich.discretescrollview;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
