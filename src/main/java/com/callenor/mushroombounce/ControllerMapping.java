/*
 * Builds a fixed set of button and axis indices for one gamepad. The constructor picks a layout
 * first by ControllerType and then, for Xbox, SNES and the default case, by PlatformInfo.current.
 * Every field is final and set once, so each branch must assign all of them. Callers read the
 * public fields directly. A new instance is needed to pick up a different type or platform.
 */
package com.callenor.mushroombounce;

/**
 * Button/axis index mapping for supported gamepad types.
 */
public final class ControllerMapping {

    /**
     * Holds the requested type as given, even when that type has no case of its own and gets the
     * default-case layout, as ControllerType.Ouya does.
     */
    public final ControllerType type;

    // Face buttons
    public final int buttonA;
    public final int buttonB;
    public final int buttonX;
    public final int buttonY;
    public final int buttonStart;
    public final int buttonBack;
    public final int buttonGuide;

    // Shoulder buttons
    public final int buttonLeftBumper;
    public final int buttonRightBumper;
    public final int buttonLeftTrigger;
    public final int buttonRightTrigger;
    /**
     * Set on its own, not derived from the trigger indices: Xbox on Linux has buttonLeftTrigger 4
     * but hasTriggers false, while Xbox on Ouya has 102 and true.
     */
    public final boolean hasTriggers;

    // D-pad
    public final int buttonDpadUp;
    public final int buttonDpadDown;
    public final int buttonDpadLeft;
    public final int buttonDpadRight;

    // Analog sticks (axis indices)
    public final int axisLeft;
    public final int axisRight;
    public final int axisUp;
    public final int axisDown;

    // Hat axes
    public final int hatX;
    public final int hatY;

    // Stick clicks
    public final int rightStickButton;
    public final int leftStickButton;

    // Misc
    public final int triggerAxis;
    /**
     * This can share an index with another field. For example, Xbox on Windows sets both
     * menuButton and buttonStart to 7, so a single press at index 7 matches both.
     */
    public final int menuButton;

    /**
     * True only in the Xbox branches for Linux and Windows. Every other branch, including MOGA and
     * all SNES branches, leaves it false.
     */
    public final boolean hasDpad;
    /**
     * True for the Xbox fallback, for MOGA and for every platform branch of the default case. It
     * is false for the other Xbox branches and for SNES.
     */
    public final boolean hasAnalogSticks;

    /**
     * The layout depends on PlatformInfo.current at the moment of construction. Two instances
     * built for the same type can differ if that value changes between the calls.
     */
    public ControllerMapping(ControllerType controllerType) {
        type = controllerType;

        // ControllerType.Ouya has no case of its own, so it takes the default branch. Each case
        // ends in break because falling through would assign the final fields a second time, which
        // Java rejects.
        switch (controllerType) {
            case Xbox:
                // Only Linux, Windows, Ouya and Android get their own Xbox layout. Mac, Unix,
                // Solaris and Other all reach the last else.
                if (PlatformInfo.current.equals(Platform.Linux)) {
                    // The face buttons are not in A, B, X, Y index order here. Index 0 is A, 1 is
                    // Y, 2 is B and 3 is X, and the Windows Xbox branch uses the same order.
                    buttonA = 0;
                    buttonB = 2;
                    buttonX = 3;
                    buttonY = 1;
                    buttonStart = 7;
                    buttonBack = -1;
                    buttonGuide = -1;
                    buttonLeftBumper = -1;
                    buttonRightBumper = -1;
                    buttonLeftTrigger = 4;
                    buttonRightTrigger = -1;
                    hasTriggers = false;
                    buttonDpadUp = 9;
                    buttonDpadDown = 5;
                    buttonDpadLeft = -1;
                    buttonDpadRight = 10;
                    hasDpad = true;
                    hasAnalogSticks = false;
                    rightStickButton = -1;
                    leftStickButton = -1;
                    axisLeft = 0;
                    axisRight = 1;
                    axisUp = 2;
                    axisDown = 3;
                    hatX = 4;
                    hatY = 5;
                    triggerAxis = 6;
                    menuButton = 8;
                } else if (PlatformInfo.current.equals(Platform.Windows)) {
                    buttonA = 0;
                    buttonB = 2;
                    buttonX = 3;
                    buttonY = 1;
                    buttonStart = 7;
                    buttonBack = -1;
                    buttonGuide = -1;
                    buttonLeftBumper = -1;
                    buttonRightBumper = -1;
                    buttonLeftTrigger = 4;
                    buttonRightTrigger = -1;
                    hasTriggers = false;
                    buttonDpadUp = 8;
                    buttonDpadDown = 5;
                    buttonDpadLeft = -1;
                    buttonDpadRight = 9;
                    hasDpad = true;
                    hasAnalogSticks = false;
                    axisLeft = 1;
                    axisRight = 0;
                    axisUp = 4;
                    axisDown = 3;
                    hatX = 2;
                    hatY = 5;
                    triggerAxis = 6;
                    menuButton = 7;
                    rightStickButton = -1;
                    leftStickButton = -1;
                } else if (PlatformInfo.current.equals(Platform.Ouya)) {
                    buttonA = 96;
                    buttonB = 99;
                    buttonX = 100;
                    buttonY = 97;
                    buttonStart = 82;
                    buttonBack = -1;
                    buttonGuide = -1;
                    buttonLeftBumper = -1;
                    buttonRightBumper = -1;
                    buttonLeftTrigger = 102;
                    buttonRightTrigger = -1;
                    hasTriggers = true;
                    buttonDpadUp = 106;
                    buttonDpadDown = 103;
                    buttonDpadLeft = -1;
                    buttonDpadRight = 107;
                    hasDpad = false;
                    hasAnalogSticks = false;
                    rightStickButton = 6;
                    leftStickButton = 7;
                    axisLeft = 0;
                    axisRight = 1;
                    axisUp = 2;
                    axisDown = 3;
                    hatX = 4;
                    hatY = 5;
                    triggerAxis = -1;
                    menuButton = 108;
                } else if (PlatformInfo.current.equals(Platform.Android)) {
                    buttonA = 96;
                    buttonB = 99;
                    buttonX = 100;
                    buttonY = 97;
                    buttonStart = 108;
                    buttonBack = -1;
                    buttonGuide = -1;
                    buttonLeftBumper = -1;
                    buttonRightBumper = -1;
                    buttonLeftTrigger = 102;
                    buttonRightTrigger = -1;
                    hasTriggers = true;
                    buttonDpadUp = 106;
                    buttonDpadDown = 103;
                    buttonDpadLeft = -1;
                    buttonDpadRight = 107;
                    hasDpad = false;
                    hasAnalogSticks = false;
                    rightStickButton = 6;
                    leftStickButton = 7;
                    axisLeft = 0;
                    axisRight = 1;
                    axisUp = 2;
                    axisDown = 3;
                    hatX = 4;
                    hatY = 5;
                    triggerAxis = 109;
                    menuButton = 110;
                } else {
                    // Xbox default (fallback)
                    buttonA = 3;
                    buttonB = 4;
                    buttonX = 5;
                    buttonY = 6;
                    buttonStart = 17;
                    buttonBack = 11;
                    buttonGuide = 12;
                    buttonLeftBumper = 14;
                    buttonRightBumper = 13;
                    buttonLeftTrigger = 7;
                    buttonRightTrigger = 15;
                    hasTriggers = false;
                    buttonDpadUp = 9;
                    buttonDpadDown = 8;
                    buttonDpadLeft = 16;
                    buttonDpadRight = 10;
                    hasDpad = false;
                    hasAnalogSticks = true;
                    rightStickButton = -1;
                    leftStickButton = -1;
                    axisLeft = 0;
                    axisRight = 1;
                    axisUp = 2;
                    axisDown = 3;
                    hatX = 4;
                    hatY = 5;
                    triggerAxis = -1;
                    menuButton = 18;
                }
                // Ends the Xbox case after whichever platform branch ran. Without it, the MOGA
                // assignments would run next on already-set final fields.
                break;

            case MOGA:
                // MOGA ignores the platform entirely, so every platform gets this one layout. Only
                // d-pad down has an index (505), and the vertical axes and both hat axes are -1.
                buttonA = 500;
                buttonB = 502;
                buttonX = 503;
                buttonY = 501;
                buttonStart = -1;
                buttonBack = -1;
                buttonGuide = -1;
                buttonLeftBumper = -1;
                buttonRightBumper = -1;
                buttonLeftTrigger = 504;
                buttonRightTrigger = -1;
                hasTriggers = false;
                buttonDpadUp = -1;
                buttonDpadDown = 505;
                buttonDpadLeft = -1;
                buttonDpadRight = -1;
                hasDpad = false;
                hasAnalogSticks = true;
                rightStickButton = -1;
                leftStickButton = -1;
                axisLeft = 100;
                axisRight = 101;
                axisUp = -1;
                axisDown = -1;
                hatX = -1;
                hatY = -1;
                triggerAxis = -1;
                menuButton = 510;
                break;

            case SNES:
                // All three SNES branches, for Linux, Windows and the rest, assign identical
                // values. The platform check therefore has no effect on the result for this type.
                if (PlatformInfo.current.equals(Platform.Linux)) {
                    buttonA = 0;
                    buttonB = 2;
                    buttonX = 3;
                    buttonY = 1;
                    buttonStart = -1;
                    buttonBack = -1;
                    buttonGuide = -1;
                    buttonLeftBumper = -1;
                    buttonRightBumper = -1;
                    buttonLeftTrigger = 5;
                    buttonRightTrigger = -1;
                    hasTriggers = true;
                    buttonDpadUp = -1;
                    buttonDpadDown = 6;
                    buttonDpadLeft = -1;
                    buttonDpadRight = -1;
                    hasDpad = false;
                    hasAnalogSticks = false;
                    // Stick-click indices 0 and 1 equal buttonA and buttonY in the same layout. A
                    // press at index 0 therefore matches both buttonA and rightStickButton.
                    rightStickButton = 0;
                    leftStickButton = 1;
                    axisLeft = -1;
                    axisRight = -1;
                    axisUp = -1;
                    axisDown = -1;
                    hatX = -1;
                    hatY = -1;
                    triggerAxis = -1;
                    menuButton = -1;
                } else if (PlatformInfo.current.equals(Platform.Windows)) {
                    buttonA = 0;
                    buttonB = 2;
                    buttonX = 3;
                    buttonY = 1;
                    buttonStart = -1;
                    buttonBack = -1;
                    buttonGuide = -1;
                    buttonLeftBumper = -1;
                    buttonRightBumper = -1;
                    buttonLeftTrigger = 5;
                    buttonRightTrigger = -1;
                    hasTriggers = true;
                    buttonDpadUp = -1;
                    buttonDpadDown = 6;
                    buttonDpadLeft = -1;
                    buttonDpadRight = -1;
                    hasDpad = false;
                    hasAnalogSticks = false;
                    rightStickButton = 0;
                    leftStickButton = 1;
                    axisLeft = -1;
                    axisRight = -1;
                    axisUp = -1;
                    axisDown = -1;
                    hatX = -1;
                    hatY = -1;
                    triggerAxis = -1;
                    menuButton = -1;
                } else {
                    // SNES default
                    buttonA = 0;
                    buttonB = 2;
                    buttonX = 3;
                    buttonY = 1;
                    buttonStart = -1;
                    buttonBack = -1;
                    buttonGuide = -1;
                    buttonLeftBumper = -1;
                    buttonRightBumper = -1;
                    buttonLeftTrigger = 5;
                    buttonRightTrigger = -1;
                    hasTriggers = true;
                    buttonDpadUp = -1;
                    buttonDpadDown = 6;
                    buttonDpadLeft = -1;
                    buttonDpadRight = -1;
                    hasDpad = false;
                    hasAnalogSticks = false;
                    rightStickButton = 0;
                    leftStickButton = 1;
                    axisLeft = -1;
                    axisRight = -1;
                    axisUp = -1;
                    axisDown = -1;
                    hatX = -1;
                    hatY = -1;
                    triggerAxis = -1;
                    menuButton = -1;
                }
                break;

            // Besides ControllerType.Ouya, this is also where any enum constant added later
            // without its own case would land.
            default:
                // Ouya and any other controller type: platform-specific defaults
                if (PlatformInfo.current.equals(Platform.Linux)) {
                    // Unlike the Linux Xbox branch, this one sets every shoulder and d-pad field,
                    // and it reports analog sticks but no d-pad and no trigger axis.
                    buttonA = 3;
                    buttonB = 4;
                    buttonX = 5;
                    buttonY = 6;
                    buttonStart = 17;
                    buttonBack = 11;
                    buttonGuide = 12;
                    buttonLeftBumper = 14;
                    buttonRightBumper = 13;
                    buttonLeftTrigger = 7;
                    buttonRightTrigger = 15;
                    hasTriggers = false;
                    buttonDpadUp = 9;
                    buttonDpadDown = 8;
                    buttonDpadLeft = 16;
                    buttonDpadRight = 10;
                    hasDpad = false;
                    hasAnalogSticks = true;
                    rightStickButton = -1;
                    leftStickButton = -1;
                    axisLeft = 0;
                    axisRight = 1;
                    axisUp = 2;
                    axisDown = 3;
                    hatX = 4;
                    hatY = 5;
                    triggerAxis = -1;
                    menuButton = 18;
                } else if (PlatformInfo.current.equals(Platform.Windows)) {
                    // The Windows default numbers the face buttons in A, B, X, Y order (0 to 3),
                    // unlike the Xbox Windows branch. Its axis order matches the Xbox Windows
                    // branch.
                    buttonA = 0;
                    buttonB = 1;
                    buttonX = 2;
                    buttonY = 3;
                    buttonStart = 14;
                    buttonBack = 8;
                    buttonGuide = 9;
                    buttonLeftBumper = 11;
                    buttonRightBumper = 10;
                    buttonLeftTrigger = 4;
                    buttonRightTrigger = -1;
                    hasTriggers = false;
                    buttonDpadUp = 6;
                    buttonDpadDown = 5;
                    buttonDpadLeft = -1;
                    buttonDpadRight = 7;
                    hasDpad = false;
                    hasAnalogSticks = true;
                    rightStickButton = -1;
                    leftStickButton = -1;
                    axisLeft = 1;
                    axisRight = 0;
                    axisUp = 4;
                    axisDown = 3;
                    hatX = 2;
                    hatY = 5;
                    triggerAxis = -1;
                    menuButton = 15;
                } else if (PlatformInfo.current.equals(Platform.Ouya)) {
                    // This fills every shoulder and d-pad index, both triggers included.
                    // hasTriggers stays false all the same, and menuButton is -1.
                    buttonA = 96;
                    buttonB = 99;
                    buttonX = 100;
                    buttonY = 97;
                    buttonStart = 82;
                    buttonBack = 19;
                    buttonGuide = 20;
                    buttonLeftBumper = 22;
                    buttonRightBumper = 21;
                    buttonLeftTrigger = 102;
                    buttonRightTrigger = 104;
                    hasTriggers = false;
                    buttonDpadUp = 106;
                    buttonDpadDown = 103;
                    buttonDpadLeft = 105;
                    buttonDpadRight = 107;
                    hasDpad = false;
                    hasAnalogSticks = true;
                    rightStickButton = -1;
                    leftStickButton = -1;
                    axisLeft = 0;
                    axisRight = 1;
                    axisUp = 2;
                    axisDown = 3;
                    hatX = 4;
                    hatY = 5;
                    triggerAxis = -1;
                    menuButton = -1;
                } else if (PlatformInfo.current.equals(Platform.Android)) {
                    // Face buttons run 96 to 99 in A, B, X, Y order, unlike the 96, 99, 100, 97 of
                    // the Xbox Android branch. menuButton is 0 here.
                    buttonA = 96;
                    buttonB = 97;
                    buttonX = 98;
                    buttonY = 99;
                    buttonStart = 107;
                    buttonBack = 104;
                    buttonGuide = 105;
                    buttonLeftBumper = 108;
                    buttonRightBumper = 109;
                    buttonLeftTrigger = 100;
                    buttonRightTrigger = 110;
                    hasTriggers = false;
                    buttonDpadUp = 102;
                    buttonDpadDown = 101;
                    buttonDpadLeft = 106;
                    buttonDpadRight = 103;
                    hasDpad = false;
                    hasAnalogSticks = true;
                    rightStickButton = -1;
                    leftStickButton = -1;
                    axisLeft = 0;
                    axisRight = 1;
                    axisUp = 2;
                    axisDown = 3;
                    hatX = 4;
                    hatY = 5;
                    triggerAxis = -1;
                    menuButton = 0;
                } else {
                    // Default: Xbox layout
                    buttonA = 3;
                    buttonB = 4;
                    buttonX = 5;
                    buttonY = 6;
                    buttonStart = 17;
                    buttonBack = 11;
                    buttonGuide = 12;
                    buttonLeftBumper = 14;
                    buttonRightBumper = 13;
                    buttonLeftTrigger = 7;
                    buttonRightTrigger = 15;
                    hasTriggers = false;
                    buttonDpadUp = 9;
                    buttonDpadDown = 8;
                    buttonDpadLeft = 16;
                    buttonDpadRight = 10;
                    hasDpad = false;
                    hasAnalogSticks = true;
                    rightStickButton = -1;
                    leftStickButton = -1;
                    axisLeft = 0;
                    axisRight = 1;
                    axisUp = 2;
                    axisDown = 3;
                    hatX = 4;
                    hatY = 5;
                    triggerAxis = -1;
                    menuButton = 18;
                }
                // Ends the default case. Every path through the switch has now assigned each final
                // field exactly once.
                break;
        }
    }
}
