package com.callenor.mushroombounce;

/**
 * Supported gamepad controller types. Each type determines button/axis index mapping.
 */
public enum ControllerType {
    /**
     * Ouya has no case in ControllerMapping and takes its default branch.
     */
    Ouya,
    Xbox,
    SNES,
    MOGA
}
