/*
 * Declares the three values NONE, DOWN and UP, in that ordinal order.
 */
package com.braladex.fullholybibleniv;

public enum ScrollDirection
{
    NONE, DOWN, UP
}
