package com.callenor.mushroombounce;

import com.badlogic.gdx.utils.Array;
import com.callenor.mushroombounce.a.GameCallback;
import com.callenor.mushroombounce.b.StateController;

/**
 * Static service locator for cross-platform interfaces.
 * Uses static class (not singleton) with static fields.
 */
public final class Services {

    /**
     * These static fields are shared across the process. Each setter replaces the previous value,
     * and each field stays null until set.
     */
    private static GameCallback callback;
    private static MushroomGame preferences;
    private static StateController platformInterface;

    /**
     * Set the game's platform callback.
     *
     * @param service the callback to register
     */
    public static void setCallback(GameCallback service) {
        callback = service;
    }

    /**
     * Get the registered platform callback.
     *
     * @return the callback, or {@code null} if none is registered
     */
    public static GameCallback getCallback() {
        return callback;
    }

    /**
     * Replaces any earlier instance; passing null clears it.
     */
    public static void setPreferences(MushroomGame service) {
        preferences  = service;
    }

    /**
     * Set the platform interface.
     *
     * @param iface the platform interface implementation
     */
    public static void setPlatformInterface(StateController iface) {
        platformInterface = iface;
    }

    /**
     * Get the platform interface.
     *
     * @return the platform interface, or {@code null} if not yet set
     */
    public static StateController getPlatformInterface() {
        return platformInterface;
    }

    /**
     * Starts the platform side once the game is created. This desktop build has no store, so the
     * purchase side answers at once that nothing is bought: an empty item array, handed in the
     * way a platform hands in its results.
     */
    public static void start() {
        preferences.postResults(new Array());
    }

}
