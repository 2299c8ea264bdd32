/*
 * Holds one app's list entry: package and display names, version, cache and app sizes, whether it
 * is a system app, whether it is blacklisted, and an icon. Entries can pass through an Android
 * Parcel, where the Parcel constructor reads fields back in the exact order writeToParcel wrote
 * them. The icon is not carried, so it is null after unparcelling until setApplicationIcon is
 * called again.
 */
package com.taltezo.antivirus.free.adapter;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppsListItem implements Parcelable {

    private long mCacheSize;
    private long mAppSize;
    private String mPackageName;
    private String mApplicationName;
    private String mApplicationVersion;
    private Drawable mIcon;
    private boolean mSystemApp;
    private boolean mBlackListed;

    /**
     * The icon starts null and is set afterwards through setApplicationIcon, so getApplicationIcon
     * may return null.
     */
    public AppsListItem(String packageName, String applicationName, long cacheSize,
            long appSize, String appVersion, boolean systemApp, boolean blackListed) {
        mCacheSize = cacheSize;
        mAppSize = appSize;
        mPackageName = packageName;
        mApplicationName = applicationName;
        mApplicationVersion = appVersion;
        mIcon = null;
        mSystemApp = systemApp;
        mBlackListed = blackListed;
    }

    /**
     * Reads in writeToParcel's order: two longs, three strings, two bytes; a change on one side
     * must be made on the other, or later fields read the wrong bytes.
     */
    public AppsListItem (Parcel in) {
        mCacheSize = in.readLong();
        mAppSize = in.readLong();
        mPackageName = in.readString();
        mApplicationName = in.readString();
        mApplicationVersion = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        mSystemApp = in.readByte() != 0;
        mBlackListed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCacheSize);
        dest.writeLong(mAppSize);
        dest.writeString(mPackageName);
        dest.writeString(mApplicationName);
        dest.writeString(mApplicationVersion);
        dest.writeByte((byte) (mSystemApp ? 1 : 0));
        dest.writeByte((byte) (mBlackListed ? 1 : 0));

    }

    /**
     * Android finds this field by name to rebuild items from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<AppsListItem> CREATOR = new Parcelable.Creator<AppsListItem>() {
        public AppsListItem createFromParcel(Parcel in) {
            return new AppsListItem(in);
        }

        public AppsListItem[] newArray(int size) {
            return new AppsListItem[size];
        }
    };

    public void setApplicationIcon(Drawable icon) {
        mIcon = icon;
    }
    public Drawable getApplicationIcon() {
        return mIcon;
    }
    public String getApplicationName() {
        return mApplicationName;
    }

    public long getCacheSize() {
        return mCacheSize;
    }

    public long getAppSize() {
        return mAppSize;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getApplicationVersion() {
        return mApplicationVersion;
    }

    public boolean getIsSystemApp() {
        return mSystemApp;
    }
    public boolean getIsBlackListedApp() {
        return mBlackListed;
    }
}
