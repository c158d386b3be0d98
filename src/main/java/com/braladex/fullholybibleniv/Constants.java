package com.braladex.fullholybibleniv;

// Holds the shared UtilityHolder instance.
final class Constants {
    /**
     * Created once when the class loads and shared by everyone who reads DEFAULT.
     */
    public static final UtilityHolder DEFAULT = new UtilityHolder();

}
