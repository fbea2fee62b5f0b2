/*
 * Lookup tables that map each enum constant's ordinal to a small fixed case number, one table each
 * for PlayOrder, PlaylistStatus, PlayerState and RepeatMode. Code that switches on these enums can
 * index a table with ordinal() and switch on the stored int, so the case numbers do not change if
 * constants are reordered. Constants that are not listed keep the default 0, which matches no case
 * number. Each store catches NoSuchFieldError, so a missing constant leaves its slot at 0 instead
 * of failing class initialization.
 */
package com.teldelor.hatimiraq;

final class EnumSwitchMaps {

    /**
     * This table is sized where it is declared. The other three are allocated inside the static
     * block, each just before its own entries are written.
     */
    static final int[] $SwitchMap$com$teldelor$hatimiraq$PlayOrder =
        new int[PlayOrder.values().length];

    static final int[] $SwitchMap$com$teldelor$hatimiraq$PlaylistStatus;
    static final int[] $SwitchMap$com$teldelor$hatimiraq$PlayerState;
    static final int[] $SwitchMap$com$teldelor$hatimiraq$RepeatMode;

    static {
        try {
            // For example, SEQUENTIAL gets 1 and SHUFFLE gets 2.
            $SwitchMap$com$teldelor$hatimiraq$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {}
        // The array must exist before its slots are written. A store into a null array would throw
        // NullPointerException, which these catch blocks do not handle.
        $SwitchMap$com$teldelor$hatimiraq$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {}
        // Preparing, Stopped, Playing and Paused get 1 to 4 in that order.
        $SwitchMap$com$teldelor$hatimiraq$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$hatimiraq$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) {}
        // OFF, ONE_TRACK and ALL_TRACKS get 1 to 3.
        $SwitchMap$com$teldelor$hatimiraq$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$teldelor$hatimiraq$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$hatimiraq$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$hatimiraq$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {}
    }
}
