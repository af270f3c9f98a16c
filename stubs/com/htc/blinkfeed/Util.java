// Stand-in for the HTC BlinkFeed plug-in API, which no registry serves: the data types and provider interfaces that a plug-in fills in.
package com.htc.blinkfeed;

public final class Util {
    private Util() {
    }

    public static final class DebugLoger {
        private static volatile boolean sDebug;

        private DebugLoger() {
        }

        public static void setDebug(boolean debug) {
            sDebug = debug;
        }

        public static boolean isDebug() {
            return sDebug;
        }
    }
}
