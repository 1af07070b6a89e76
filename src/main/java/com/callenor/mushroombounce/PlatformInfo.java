package com.callenor.mushroombounce;

/**
 * The host platform that ControllerMapping picks its layouts by. It is taken from the os.name
 * system property when the class loads, so it is never null.
 */
public final class PlatformInfo {
    public static Platform current = fromOsName(System.getProperty("os.name", ""));

    static Platform fromOsName(String osName) {
        String os = osName.toLowerCase();
        if (os.startsWith("windows")) return Platform.Windows;
        if (os.startsWith("mac")) return Platform.Mac;
        if (os.startsWith("linux")) return Platform.Linux;
        if (os.startsWith("sunos") || os.startsWith("solaris")) return Platform.Solaris;
        if (os.contains("bsd") || os.startsWith("aix") || os.startsWith("hp-ux")) return Platform.Unix;
        return Platform.Other;
    }
}
