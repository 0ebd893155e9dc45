package org.renranex.dbeaver.ui;

import java.nio.file.Path;

import org.eclipse.swt.program.Program;

/**
 * Hands files to the desktop.
 */
public final class ShellUtils {
    private ShellUtils() {}

    /**
     * Opens a file in the desktop's default application for it.
     *
     * @return {@code true} if an application took the file
     */
    public static boolean openExternalFile(Path file) {
        return Program.launch(file.toString());
    }
}
