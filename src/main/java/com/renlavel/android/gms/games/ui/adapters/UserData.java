package com.renlavel.android.gms.games.ui.adapters;

/**
 * Details of the publisher's own user, which a host may pass to the client builder; they are sent
 * with the game request as pubparams.
 */
public class UserData {

    private final String userId;
    private final String publisherId;
    private final String userName;
    private final String emailId;
    private final String phoneNumber;

    public UserData(String userId, String publisherId, String userName, String emailId, String phoneNumber) {
        this.userId = userId;
        this.publisherId = publisherId;
        this.userName = userName;
        this.emailId = emailId;
        this.phoneNumber = phoneNumber;
    }

    public String getUserId() {
        return userId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
