package com.callenor.mushroombounce;

/**
 * Manages level selection with difficulty filtering and progress awareness.
 */
public final class LevelSelector {

    private int currentLevel;
    private int world;
    private int stage;
    private int previousLevel;
    private int pendingLevel;
    private int highestLevel;

    /** Whether difficulty has been set and levels are available. */
    private boolean ready;

    private int difficulty;
    private IntCsvArray progress;
    private boolean[] unlockedLevels;
    private String levelCode;
    private String[] levelParts;

    private int scanIndex;
    private int loopIndex;

    /** Create an uninitialized level selector with sentinel values. */
    public LevelSelector() {
        // The 62 flags cover indices 0..61; highestLevel is 61.
        unlockedLevels = new boolean[62];
        currentLevel = -1;
        world = -1;
        previousLevel = -1;
        pendingLevel = -1;
        ready = false;
        highestLevel = 61;
        progress = null;
    }

    /** Set progress tracking data for completion checks. */
    public final void setProgress(IntCsvArray pg) {
        progress = pg;
    }

    /**
     * Both arrays need at least 62 entries or this throws ArrayIndexOutOfBoundsException.
     */
    private void copyFlags(boolean[] src, boolean[] dst) {
        for (loopIndex = 0; loopIndex <= 61; loopIndex++) {
            dst[loopIndex] = src[loopIndex];
        }
    }

    /**
     * Get the current difficulty level.
     *
     * @return the current difficulty
     */
    public final int getDifficulty() {
        return difficulty;
    }

    /**
     * Any value other than 1, 2 or 3 takes the default table.
     */
    public final void setDifficulty(int diff) {
        difficulty = diff;
        switch (difficulty) {
            case 1:
                copyFlags(Config.difficulty1Levels, unlockedLevels);
                break;
            case 2:
                copyFlags(Config.difficulty2Levels, unlockedLevels);
                break;
            case 3:
                copyFlags(Config.difficulty3Levels, unlockedLevels);
                break;
            default:
                copyFlags(Config.defaultDifficultyLevels, unlockedLevels);
                break;
        }
        ready = true;
    }

    /**
     * Each level code must read as two integers joined by '-', so "3-7" gives world 3 and stage 7.
     * Other forms throw. previousLevel keeps the level replaced here.
     */
    public final void setLevel(int lvl) {
        previousLevel = currentLevel;
        currentLevel = lvl;
        levelCode = Config.levelCodes[currentLevel];
        levelParts = levelCode.split("-");
        world = Integer.parseInt(levelParts[0]);
        stage = Integer.parseInt(levelParts[1]);
    }

    public final int getLevel() {
        return currentLevel;
    }

    public final int getWorld() {
        return world;
    }

    public final int getStage() {
        return stage;
    }

    /**
     * Check if all levels have been beaten.
     *
     * @return true if every level from 1 to 60 has a nonzero completion value
     */
    public final boolean allCompleted() {
        // Checks indices 1..60 only. setProgress must have been called, since progress starts
        // null.
        for (loopIndex = 1; loopIndex <= 60; loopIndex++) {
            if (progress.getValue(loopIndex) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The prerequisite is the nearest unlocked index below lvl, wrapping from 0 up to 61, so index
     * 0 is never chosen. For lvl 5 with 4 locked and 3 unlocked, it uses 3. At least one of 1..61
     * must be unlocked or the walk does not end.
     */
    private boolean isSelectable(int lvl) {
        int prerequisite = lvl;

        do {
            prerequisite--;
            if (prerequisite <= 0) {
                prerequisite = highestLevel;
            }
        } while (!unlockedLevels[prerequisite]);

        // If previous level was completed, selectable
        if (progress.getValue(prerequisite) > 0) {
            return true;
        }

        // Or first 2 levels always selectable
        return lvl < 2;
    }

    /**
     * Select the next unlocked and selectable level, wrapping around.
     *
     * @return true if a level was found and selected
     */
    public final boolean selectNext() {
        scanIndex = currentLevel;
        // At 61 the scan restarts at 0, so currentLevel itself is checked last. A currentLevel of
        // -1 starts the scan at 0.
        if (scanIndex == highestLevel) {
            scanIndex = -1;
        }

        while (scanIndex < highestLevel) {
            scanIndex++;
            if (unlockedLevels[scanIndex] && isSelectable(scanIndex)) {
                setLevel(scanIndex);
                return true;
            }
            if (scanIndex == highestLevel) {
                scanIndex = -1;
            }
        }
        return false;
    }

    /**
     * Select the previous unlocked and selectable level, wrapping around.
     *
     * @return true if a level was found and selected
     */
    public final boolean selectPrevious() {
        scanIndex = currentLevel;
        // From 0 the scan starts at 61. With no level set (-1) the loop does not run and this
        // returns false.
        if (scanIndex == 0) {
            scanIndex = 62;
        }

        while (scanIndex > 0) {
            scanIndex--;
            if (unlockedLevels[scanIndex] && isSelectable(scanIndex)) {
                setLevel(scanIndex);
                return true;
            }
            if (scanIndex == 0) {
                scanIndex = 62;
            }
        }
        return false;
    }
}
