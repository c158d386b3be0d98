package com.braladex.fullholybibleniv;

/**
 * The Airpush 360 slot of the ad managers. That network is not part of this app, so its slot is a
 * disabled network: it never loads or shows anything.
 */
final class Airpush360Network extends DisabledAdNetwork {
}
