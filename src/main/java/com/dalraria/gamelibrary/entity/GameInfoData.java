/*
 * A Parcelable bundle of the settings for one game launch, sent between components as an Intent
 * extra. The Parcel constructor reads the fields in exactly the order and with the types that
 * writeToParcel writes them, so the two must change together. Booleans travel as one byte: 1 for
 * true, 0 for false.
 */
package com.dalraria.gamelibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GameInfoData implements Parcelable {
    private String gameUrl;
    private int gameId;
    private int gameType;
    private int platformId;
    private String gameDirName;
    private int key;
    private boolean fullScreen;
    private boolean inFragment;
    private int gameVersion;
    private boolean keepActivityOnError;

    public GameInfoData() {
    }

    /**
     * Adding or reordering a field here without the same change in writeToParcel shifts every
     * later read onto the wrong bytes.
     */
    protected GameInfoData(Parcel in) {
        gameUrl = in.readString();
        gameId = in.readInt();
        gameType = in.readInt();
        platformId = in.readInt();
        gameDirName = in.readString();
        key = in.readInt();
        // Any nonzero byte reads as true, which matches the 1/0 that writeToParcel writes.
        fullScreen = in.readByte() != 0;
        inFragment = in.readByte() != 0;
        gameVersion = in.readInt();
        keepActivityOnError = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameUrl);
        dest.writeInt(gameId);
        dest.writeInt(gameType);
        dest.writeInt(platformId);
        dest.writeString(gameDirName);
        dest.writeInt(key);
        dest.writeByte((byte) (fullScreen ? 1 : 0));
        dest.writeByte((byte) (inFragment ? 1 : 0));
        dest.writeInt(gameVersion);
        dest.writeByte((byte) (keepActivityOnError ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors; every field here is a string or a
        // primitive.
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild instances from a parcel; createFromParcel just
     * calls the Parcel constructor.
     */
    public static final Creator<GameInfoData> CREATOR = new Creator<GameInfoData>() {
        @Override
        public GameInfoData createFromParcel(Parcel in) {
            return new GameInfoData(in);
        }

        @Override
        public GameInfoData[] newArray(int size) {
            return new GameInfoData[size];
        }
    };

    /** The zip to download; read back as getGameUrl. */
    public void setUrl(String url) {
        this.gameUrl = url;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    /** The game's name is the directory its zip unpacks into; read back as getGameDirName. */
    public void setGameName(String gameName) {
        this.gameDirName = gameName;
    }

    public String getGameDirName() {
        return gameDirName;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setInFragment(boolean inFragment) {
        this.inFragment = inFragment;
    }

    /** Read back as getGameVersion. */
    public void setVersion(int version) {
        this.gameVersion = version;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    /**
     * Only the Parcel constructor sets this field in this class, so an instance made with the
     * no-argument constructor reports false.
     */
    public boolean isKeepActivityOnError() {
        return keepActivityOnError;
    }
}
