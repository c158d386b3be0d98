/*
 * Single-method contract reporting whether an implementing object is currently active.
 */
package com.braladex.fullholybibleniv;

public interface Activatable
{
	boolean isActive();
}
