package com.braladex.fullholybibleniv;

/**
 * The AppLovin slot of the ad managers. That network is not part of this app, so its slot is a
 * disabled network: it never loads or shows anything.
 */
final class AppLovinNetwork extends DisabledAdNetwork {
}
