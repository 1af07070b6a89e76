package com.callenor.mushroombounce;

/**
 * The host platform that ControllerMapping picks its layouts by. It is taken from the os.name
 * system property when the class loads, so it is never null.
 */
public final class PlatformInfo {
    public static Platform current = fromOsName(System.getProperty("os.name", ""));

    static Platform fromOsName(String osName) {
        if (osName.startsWith("Windows")) return Platform.Windows;
        if (osName.startsWith("Linux")) return Platform.Linux;
        // the other hosts take ControllerMapping's fallback layouts
        return Platform.Other;
    }
}
