/*
 * Declares the invitation calls a game makes with a RenlavelClient: an Intent for the inbox,
 * registering an OnInvitationReceivedListener, loading invitations and inviting players.
 * Unregistering takes only the client. Loads yield a LoadInvitationsResult that wraps an
 * InvitationBuffer.
 */
package com.renlavel.android.gms.games.multiplayer;

import android.content.Intent;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;

import java.util.ArrayList;

/**
 * Multiplayer invitations: the inbox, the invitation listener, loading and sending invitations.
 */
public interface Invitations {

    Intent getInvitationInboxIntent(RenlavelClient client);

    void registerInvitationListener(RenlavelClient client, OnInvitationReceivedListener listener);

    void unregisterInvitationListener(RenlavelClient client);

    PendingResult<LoadInvitationsResult> loadInvitations(RenlavelClient client);

    PendingResult<LoadInvitationsResult> loadInvitations(RenlavelClient client, int sortOrder);

    /**
     * Yields a bare Result, so only its status comes back.
     */
    PendingResult<Result> invitePlayers(RenlavelClient client, ArrayList<String> invitedplayers, int roomVariant);

    interface LoadInvitationsResult extends Result {
        InvitationBuffer getInvitations();
    }
}
