package com.braladex.fullholybibleniv;

/**
 * Asked by ChooserHistory before a chosen activity is recorded; returning true cancels the choice.
 */
interface OnChooseActivityListener {
	/**
	 * Return false to let the chosen activity be recorded as usual.
	 */
	boolean onBeforeChoose();
}
