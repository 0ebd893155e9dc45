package org.renranex.dbeaver.runtime;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Platform dialogs, shown on the active shell. Call on the UI thread.
 */
public class DBPlatformUI {
    /** Opens an error dialog. */
    public void showError(String title, String message) {
        MessageDialog.openError(Display.getCurrent().getActiveShell(), title, message);
    }

    /** Opens an error dialog that shows the exception's message too. */
    public void showError(String title, String message, Throwable error) {
        showError(title, message + "\n\n" + error.getLocalizedMessage());
    }
}
