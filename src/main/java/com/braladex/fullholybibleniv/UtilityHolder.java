package com.braladex.fullholybibleniv;

/**
 * Holds no members; the private constructor blocks instances.
 */
public final class UtilityHolder {

    private UtilityHolder() {
    }

}
