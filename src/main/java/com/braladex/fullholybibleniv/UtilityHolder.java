package com.braladex.fullholybibleniv;

/**
 * Holds no members; only the package makes one, the shared Constants.DEFAULT.
 */
public final class UtilityHolder {

    UtilityHolder() {
    }

}
