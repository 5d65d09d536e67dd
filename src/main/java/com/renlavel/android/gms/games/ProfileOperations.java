/*
 * Declares the account calls a game makes through a client. Four of them, registerUser, loginUser,
 * updateProfile and forgotPassword, return a PendingResult whose ProfileRequestResult gives the
 * logged-in Player. loadFriends yields a PlayerBuffer and changeLanguage a plain Result, while
 * shareGame and getProfileViewIntent return no pending result at all.
 */
package com.renlavel.android.gms.games;

import android.content.Intent;

import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;

/**
 * Account operations: register, log in, update the profile, reset the password, load friends.
 */
public interface ProfileOperations {

    /**
     * Every account field arrives as a separate String, together with the isAutoCreate flag; the
     * interface sets no rule on which of them may be null.
     */
    PendingResult<ProfileRequestResult> registerUser(RenlavelClient renlavelClient, String emailid, String phone,
                                                     String imageurl, String password, String dispname,
                                                     String accessToken, boolean isAutoCreate);

    void shareGame(RenlavelClient renlavelClient);

    PendingResult<ProfileRequestResult> loginUser(RenlavelClient renlavelClient, String emailid, String phone, String password);

    PendingResult<ProfileRequestResult> updateProfile(RenlavelClient renlavelClient, String emailid, String phone,
                                                      String password, String imageurl, String dispname,
                                                      String accessToken, String playerid, String gcmid);

    Intent getProfileViewIntent(RenlavelClient renlavelClient, String playerid);

    /**
     * The players argument is one String, not a list or buffer; the friends come back as a
     * PlayerBuffer through LoadFriendsResult.
     */
    PendingResult<LoadFriendsResult> loadFriends(RenlavelClient renlavelClient, String players);

    PendingResult<ProfileRequestResult> forgotPassword(RenlavelClient renlavelClient, String emailid, String phoneno);

    PendingResult<Result> changeLanguage(RenlavelClient renlavelClient);

    interface ProfileRequestResult extends Result {
        Player getLoginPlayer();
    }

    interface LoadFriendsResult extends Result {
        PlayerBuffer getFriends();
    }
}
