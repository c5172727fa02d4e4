// Stand-in for Pgyer's PgyCrashManager: crash reporting is absent here, so nothing is collected or sent and the default handler stays as it is.
package com.pgyersdk.crash;

public class PgyCrashManager {

    private PgyCrashManager() {
    }

    public static void register() {
    }

    public static void setIsIgnoreDefaultHander(boolean ignore) {
    }
}
