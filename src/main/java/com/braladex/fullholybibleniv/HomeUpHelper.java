/*
 * Decides whether home acts as up, which is true for any theme but "none" and otherwise only when
 * an up target exists.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;

public final class HomeUpHelper {
    private boolean useHomeAsUp;
    private boolean homeUpChecked;

    public final boolean shouldUseHomeAsUp(final Activity activity, final String theme) {
        // The answer is cached on the first call, so later arguments are ignored.
        if (!homeUpChecked) {
            useHomeAsUp = !"none".equals(theme) || ActionBarHelper.findUpTarget(activity) != null;
            homeUpChecked = true;
        }
        return useHomeAsUp;
    }
}
