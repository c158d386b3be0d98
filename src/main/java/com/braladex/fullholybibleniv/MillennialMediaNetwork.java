package com.braladex.fullholybibleniv;

/**
 * The Millennial Media slot of the ad managers. That network is not part of this app, so its slot is a
 * disabled network: it never loads or shows anything.
 */
final class MillennialMediaNetwork extends DisabledAdNetwork {
}
