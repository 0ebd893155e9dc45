package org.renranex.dbeaver.ui;

import org.eclipse.swt.widgets.Display;

/**
 * UI thread helpers.
 */
public final class UIUtils {
    private UIUtils() {}

    /** Runs the runnable later on the display's UI thread. */
    public static void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }
}
