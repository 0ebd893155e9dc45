package org.renranex.dbeaver.model;

import org.eclipse.swt.SWT;

/**
 * Icons that dialogs show, each one of the platform's system images.
 */
public enum DBIcon {
    /** The platform's warning image. */
    STATUS_WARNING(SWT.ICON_WARNING);

    private final int systemImage;

    DBIcon(int systemImage) {
        this.systemImage = systemImage;
    }

    /** @return the SWT system image id */
    public int getSystemImage() {
        return systemImage;
    }
}
