package com.teldelor.hatimiraq;

/**
 * Maps enum ordinals to case numbers from 1 up. Entries never assigned stay 0 and match no case.
 */
final class EnumSwitchMapsDuplicate {
    /**
     * Sized from values() at class load, so any ordinal of the running enum indexes safely.
     */
    static final int[] $SwitchMap$com$teldelor$hatimiraq$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$teldelor$hatimiraq$PlaylistStatus;
    static final int[] $SwitchMap$com$teldelor$hatimiraq$PlayerState;
    static final int[] $SwitchMap$com$teldelor$hatimiraq$RepeatMode;

    static {
        // Each assignment is guarded on its own. A constant missing at run time raises
        // NoSuchFieldError, which is swallowed, leaving just that slot at 0.
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$teldelor$hatimiraq$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$teldelor$hatimiraq$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$teldelor$hatimiraq$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$teldelor$hatimiraq$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$hatimiraq$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$teldelor$hatimiraq$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
