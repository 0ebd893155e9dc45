package org.renranex.dbeaver.runtime;

/**
 * Entry point to the platform services.
 */
public final class DBWorkbench {
    private static final DBPlatformUI PLATFORM_UI = new DBPlatformUI();

    private DBWorkbench() {}

    /** @return the platform UI */
    public static DBPlatformUI getPlatformUI() {
        return PLATFORM_UI;
    }
}
