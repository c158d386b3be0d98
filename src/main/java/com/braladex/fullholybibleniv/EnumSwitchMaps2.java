/*
 * Declares an empty final class with no fields or methods.
 */
package com.braladex.fullholybibleniv;

final class EnumSwitchMaps2
{
}
