package com.zenririx.android.minutapominute.audio;

/**
 * Only PREPARED lets AudioSessionManager read position and duration from the player.
 */
public enum State {

    //region States
    PREPARED,
    PREPARE_IN_PROGRESS,
    ERROR;
    //endregion
}
