package com.callenor.mushroombounce;

/**
 * OS platform constants for platform-specific behavior.
 */
public enum Platform {
    /**
     * Mac, Unix, Solaris and Other have no branch in ControllerMapping and take its fallback
     * layouts.
     */
    Windows,
    Mac,
    Unix,
    Solaris,
    Other,
    Android,
    Ouya,
    Linux
}
