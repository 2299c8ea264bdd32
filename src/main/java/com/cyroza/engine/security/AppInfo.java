/*
 * A serializable record of one scanned app. It holds the app's identity, APK path, version,
 * install and update times and icon bytes, plus the scan verdict fields: danger level, virus name,
 * description and whitelist flag. AppBuild fills the identity fields. ScanResult maps the record
 * to and from rows of the scan_info table.
 */
package com.cyroza.engine.security;

import java.io.Serializable;

public class AppInfo implements Serializable
{
	/**
	 * Raw icon bytes, stored in and read from the app_icon BLOB column.
	 */
	private byte[] icoByte;
	private String packageName;
	private String appName;
	private String virusName;
	private String description;
	private String path;
	/**
	 * Set to 1 when the package has FLAG_SYSTEM and 0 otherwise, as computed in AppBuild.
	 */
	private int isSystem = 0;
	/**
	 * AVLNotificationManager shows the safe text for 0, the black text for 1 and the risky text
	 * for 2, and it saves every value other than 0.
	 */
	private int dangerLevel;
	/**
	 * An integer flag stored in the app_white column; it stays 0 unless it is set.
	 */
	private int isWhite = 0;
	/**
	 * Milliseconds copied from PackageInfo; 0 when AppBuild cannot get an install time.
	 */
	private long installTime;
	private long lastUpdateTime;
	private String versionName;
	private int versionCode;
	/**
	 * No method in this class assigns size, and ScanResult neither writes it nor reads it back.
	 */
	private int size;
	
	public void setIsSystem(int isSystem)
	{
		this.isSystem = isSystem;
	}
	
	public void setIsWhite(int iswhite)
	{
		this.isWhite = iswhite;
	}

	public void setInstallTime(long installTime)
	{
		this.installTime = installTime;
	}

	public void setPath(String path)
	{
		this.path = path;
	}
	
	public void setIcoByte(byte[] icoByte)
	{
		this.icoByte = icoByte;
	}

	public void setLastUpdateTime(long lastUpdateTime)
	{
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}
	
	public void setVersionCode(int versionCode)
	{
		this.versionCode = versionCode;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	
	public void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

	public String getAppName()
	{
		return appName;
	}

	public int getDangerLevel()
	{
		return dangerLevel;
	}

	public String getDescription()
	{
		return description;
	}

	public byte[] getIcoByte()
	{
		return icoByte;
	}

	public long getInstallTime()
	{
		return installTime;
	}

	public int getIsSystem()
	{
		return isSystem;
	}

	public int getIsWhite()
	{
		return isWhite;
	}

	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public String getPath()
	{
		return path;
	}

	public int getSize()
	{
		return size;
	}

	public int getVersionCode()
	{
		return versionCode;
	}

	public String getVersionName()
	{
		return versionName;
	}

	public String getVirusName()
	{
		return virusName;
	}

	public void setDangerLevel(int dangerLevel)
	{
		this.dangerLevel = dangerLevel;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setVirusName(String virusName)
	{
		this.virusName = virusName;
	}


	
}
