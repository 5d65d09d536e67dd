/*
 * Provides a Player implementation that holds one player's profile and image data, and it can be
 * rebuilt after crossing a Parcel. The public constructor derives each image Uri from its URL
 * string. The CREATOR builds instances through the Parcel constructor, which must read fields in
 * exactly the order that writeToParcel writes them. The getters return the stored values
 * unchanged, and no method shown here changes state after construction, so freeze can hand back
 * the same object.
 */
package com.renlavel.android.gms.games;

import android.database.CharArrayBuffer;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renlavel.android.gms.common.internal.safeparcel.SafeParcelable;

public final class PlayerEntity implements SafeParcelable, Player {
    private final String bannerImageLandscapeUrl;
    private final String bannerImagePortraitUrl;
    private final Uri bannerImageLandscapeUri;
    private final Uri bannerImagePortraitUri;
    private final String mName;
    private final String iconImageUrl;
    private final String hiresImageUrl;
    private final PlayerLevelInfo playerlevelinfo;
    private final Uri iconImageUri;
    private final Uri hiresImageUri;
    private final String title;
    private final long retrivedTimestamp;
    private final long lastPlayedTimestamp;
    private String playerId;
    private String playerName;
    private final int mVersionCode;
    private final String sEmailId;
    private final String sPhoneNo;
    private final String sLocation;

    /**
     * The Android framework uses this creator to unparcel instances; it delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<PlayerEntity> CREATOR = new Parcelable.Creator<PlayerEntity>() {
        @Override
        public PlayerEntity createFromParcel(Parcel in) {
            return new PlayerEntity(in);
        }

        @Override
        public PlayerEntity[] newArray(int size) {
            return new PlayerEntity[size];
        }
    };

    /**
     * Parcel reads are positional: each read here must match the type and position of the
     * corresponding write in writeToParcel. If one field is added or reordered on only one side,
     * every later field is read wrongly.
     */
    protected PlayerEntity(Parcel in) {
        this.mVersionCode = in.readInt();
        this.playerId = in.readString();
        this.playerName = in.readString();
        // readValue is used for objects instead of a typed read because writeValue can also record
        // null, so a missing Uri or level info comes back as null.
        this.iconImageUri = (Uri) in.readValue(Uri.class.getClassLoader());
        this.hiresImageUri = (Uri) in.readValue(Uri.class.getClassLoader());
        this.retrivedTimestamp = in.readLong();
        this.lastPlayedTimestamp = in.readLong();
        this.iconImageUrl = in.readString();
        this.hiresImageUrl = in.readString();
        this.title = in.readString();
        this.mName = in.readString();
        this.playerlevelinfo = (PlayerLevelInfo) in.readValue(PlayerLevelInfo.class.getClassLoader());
        this.bannerImageLandscapeUri = (Uri) in.readValue(Uri.class.getClassLoader());
        this.bannerImageLandscapeUrl = in.readString();
        this.bannerImagePortraitUri = (Uri) in.readValue(Uri.class.getClassLoader());
        this.bannerImagePortraitUrl = in.readString();
        this.sEmailId = in.readString();
        this.sPhoneNo = in.readString();
        this.sLocation = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the version code first and the location last, matching the Parcel constructor
        // step for step; a field added here must also be added there at the same point.
        dest.writeInt(this.mVersionCode);
        dest.writeString(this.playerId);
        dest.writeString(this.playerName);
        dest.writeValue(this.iconImageUri);
        dest.writeValue(this.hiresImageUri);
        dest.writeLong(this.retrivedTimestamp);
        dest.writeLong(this.lastPlayedTimestamp);
        dest.writeString(this.iconImageUrl);
        dest.writeString(this.hiresImageUrl);
        dest.writeString(this.title);
        dest.writeString(this.mName);
        dest.writeValue(this.playerlevelinfo);
        dest.writeValue(this.bannerImageLandscapeUri);
        dest.writeString(this.bannerImageLandscapeUrl);
        dest.writeValue(this.bannerImagePortraitUri);
        dest.writeString(this.bannerImagePortraitUrl);
        dest.writeString(this.sEmailId);
        dest.writeString(this.sPhoneNo);
        dest.writeString(this.sLocation);
    }

    /**
     * configName is stored as mName and later returned by getName, not by getDisplayName.
     */
    public PlayerEntity(int versionCode, String playerID, String playername, String iconImageUrl, String hiresImageUrl, long retrivedTimestamp, long lastPlayedTimestamp, String title, String configName, PlayerLevelInfo playerLevelInfo, String bannerImageLandscapeUrl, String bannerImagePortraitUrl, String sEmailId, String sPhoneNo, String sLocation)

    {
        this.mVersionCode = versionCode;
        this.playerId = playerID;

        this.playerName = playername;
        this.iconImageUrl = iconImageUrl;
        // The icon and hi-res URLs are parsed with no try block, so a parse failure here aborts
        // construction; a null URL leaves the Uri null.
        this.iconImageUri = iconImageUrl == null ? null : Uri.parse(iconImageUrl);
        this.hiresImageUrl = hiresImageUrl;
        this.hiresImageUri = hiresImageUrl == null ? null : Uri.parse(hiresImageUrl);

        this.retrivedTimestamp = retrivedTimestamp;
        this.lastPlayedTimestamp = lastPlayedTimestamp;
        this.title = title;

        this.playerlevelinfo = playerLevelInfo;
        this.mName = configName;

        this.bannerImagePortraitUrl = bannerImagePortraitUrl;

        // A failed parse of the portrait banner URL is caught and logged, and the Uri stays null,
        // so construction continues.
        Uri uri = null;
        try {
            uri = Uri.parse(bannerImagePortraitUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.bannerImagePortraitUri = uri;

        this.bannerImageLandscapeUrl = bannerImageLandscapeUrl;

        // uri is reset, so a failed landscape parse yields null instead of reusing the portrait
        // Uri.
        uri = null;
        try {
            uri = Uri.parse(bannerImageLandscapeUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.bannerImageLandscapeUri = uri;
        this.sEmailId = sEmailId;
        this.sPhoneNo = sPhoneNo;
        this.sLocation = sLocation;
    }

    @Override
    public String getLocation() {
        return sLocation;
    }

    @Override
    public String getEmailid() {
        return sEmailId;
    }

    @Override
    public String getPhoneNumber() {
        return sPhoneNo;
    }


    public int getVersionCode() {
        return mVersionCode;
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    @Override
    public String getDisplayName() {
        return playerName;
    }

    @Override
    public void getDisplayName(CharArrayBuffer charArrayBuffer) {

    }

    @Override
    public boolean hasIconImage() {
        // This is true only when the constructor was given a non-null icon URL, or when the
        // unparcelled value was not null.
        return (getIconImageUri() != null);
    }

    @Override
    public Uri getIconImageUri() {
        return iconImageUri;
    }

    @Override
    public boolean hasHiResImage() {
        return (getHiResImageUri() != null);
    }

    @Override
    public Uri getHiResImageUri() {
        return hiresImageUri;
    }

    @Override
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    @Override
    public String getHiResImageUrl() {
        return hiresImageUrl;
    }

    @Override
    public long getRetrievedTimestamp() {
        return retrivedTimestamp;
    }

    @Override
    public long getLastPlayedWithTimestamp() {
        return lastPlayedTimestamp;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void getTitle(CharArrayBuffer charArrayBuffer)

    {

    }

    @Override
    public PlayerLevelInfo getLevelInfo() {
        return playerlevelinfo;
    }

    /**
     * Always reports the data as valid, because every value is held in this object.
     */
    @Override
    public boolean isDataValid() {
        return true;
    }

    @Override
    public Uri getBannerImageLandscapeUri() {
        return bannerImageLandscapeUri;
    }

    @Override
    public String getBannerImageLandscapeUrl() {
        return bannerImageLandscapeUrl;
    }

    @Override
    public Uri getBannerImagePortraitUri() {
        return bannerImagePortraitUri;
    }

    @Override
    public String getBannerImagePortraitUrl() {
        return bannerImagePortraitUrl;
    }

    @Override
    public boolean isMuted() {
        // Always false, because this object has no muted state.
        return false;
    }

    @Override
    public Player freeze() {
        // Returns this same instance rather than a copy.
        return this;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents carry no file descriptors.
        return 0;
    }
}
