/*
 * Declares how the current game's metadata is read: getCurrentGame returns a Game directly, while
 * loadGame returns a PendingResult whose LoadGamesResult yields the games as a GameBuffer.
 */
package com.renlavel.android.gms.games;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;

/**
 * The current game's metadata.
 */
public interface GamesMetadata {

    Game getCurrentGame(RenlavelClient renlavelClient);

    PendingResult<LoadGamesResult> loadGame(RenlavelClient renlavelClient);

    interface LoadGamesResult extends Result {
        GameBuffer getGames();
    }
}
