package org.renranex.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * A dialog reply, shown as a button with its label.
 */
public class Reply {
    /** Cancels the dialog. */
    public static final Reply CANCEL = new Reply(IDialogConstants.CANCEL_LABEL);

    private final String label;

    public Reply(String label) {
        this.label = label;
    }

    /** @return the button label */
    public String getLabel() {
        return label;
    }
}
