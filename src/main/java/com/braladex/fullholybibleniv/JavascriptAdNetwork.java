package com.braladex.fullholybibleniv;

/**
 * The JavaScript ad slot of the ad managers, which they create only while LeadBolt or debugging is
 * on. The app has no ad tag for it, so it is a disabled network: it never loads or shows anything.
 */
final class JavascriptAdNetwork extends DisabledAdNetwork {
}
