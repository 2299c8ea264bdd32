/*
 * Extracts native libraries and asset files into a target directory and keeps only the variant
 * matching the device ABI. Both public methods compare the app's versionCode with VersionCode in
 * the avl_conf preferences, but only unpackAvlLibs updates it. So calling it first means
 * unzipAvlaAssets re-extracts only when libavla.so is missing or its avlaUnzip flag is false.
 */
package com.cyroza.engine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.cyroza.engine.security.AVLA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LibraryInstaller
{
	/**
	 * Returns 1 only for an ABI exactly equal to x86, and 0 for every other ABI.
	 */
	private static int getCpuType()
	{
		String cpuAbi = android.os.Build.CPU_ABI;
		System.out.println("android.os.Build.CPU_ABI:" + cpuAbi);
		if (cpuAbi.equals("x86")) {
			return 1;
		}
		return 0;
	}

	/**
	 * A failed lookup gives 0, which is never greater than the stored version, so it forces no
	 * extraction.
	 */
	private static int getVersionCode(Context context)
	{
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception localException) {}
		return versionCode;
	}

	public static int unpackAvlLibs(Context context, String targetPath)
	{
		int ver = getVersionCode(context);
		SharedPreferences sharepf = context.getSharedPreferences("avl_conf", 0);
		int CurVer = sharepf.getInt("VersionCode", 0);

		// targetPath is joined without a separator, so it must end with one; the same holds in
		// unzipAvlaAssets.
		String confile = targetPath + "avl/conf/liscense.conf";
		File confile_ = new File(confile);

		AVLA engine = new AVLA();

		if ((ver > CurVer) || (!confile_.exists()))
		{
			String path = context.getPackageCodePath();
			File files = new File(targetPath);
			if (!files.exists()) files.mkdir();
			// Passes the APK path from getPackageCodePath to the extractor; mkdir above creates
			// only the last directory level.
			engine.UnzipAvllib(path, targetPath);

			selectNativeLib(getCpuType(), context, targetPath);

			SharedPreferences.Editor ed = sharepf.edit();
			ed.putInt("VersionCode", ver);
			ed.commit();
		}
		return 0;
	}

	/**
	 * For type 0 the x86 copy is deleted; otherwise libavlm.so is deleted and the x86 copy renamed
	 * to that name. selectAvlaLib does the same for libavla.
	 */
	private static void selectNativeLib(int type, Context context, String libPath)
	{
		System.out.println("path:" + libPath);
		File cf = new File(libPath + "/libavlm_x86.so");
		if (type == 0) {
			if (cf.exists()) {
				cf.delete();
			}
		} else {
			File df = new File(libPath + "/libavlm.so");
			if (df.exists()) df.delete();
			cf.renameTo(new File(cf.getParent(), "libavlm.so"));
		}
	}

	private static void selectAvlaLib(int type, Context context, String libPath)
	{
		System.out.println("path:" + libPath);
		File cf = new File(libPath + "/libavla_x86.so");
		if (type == 0) {
			if (cf.exists()) {
				cf.delete();
			}
		} else {
			File df = new File(libPath + "/libavla.so");
			if (df.exists()) df.delete();
			cf.renameTo(new File(cf.getParent(), "libavla.so"));
		}
	}

	public static boolean unzipAvlaAssets(Context context, String assetName, String targetPath)
	{
		int ver = getVersionCode(context);
		SharedPreferences sharepf = context.getSharedPreferences("avl_conf", 0);
		int CurVer = sharepf.getInt("VersionCode", 0);
		boolean avlaFlag = sharepf.getBoolean("avlaUnzip", false);
		String srcPath = targetPath + "libavla.so";
		File file_ = new File(srcPath);
		boolean rc = true;
		// Extraction runs when the library is missing, the app version is newer than the stored
		// one, or the last attempt did not record success.
		if ((!file_.exists()) || (ver > CurVer) || (!avlaFlag)) {
			try
			{
				File desFold = new File(targetPath);
				if (!desFold.exists()) {
					desFold.mkdirs();
				}
				InputStream zinput = context.getAssets().open(assetName);
				ZipInputStream inZip = new ZipInputStream(zinput);
				ZipEntry zipEntry = inZip.getNextEntry();

				// One 1 MiB buffer serves every entry; read returns -1 at each entry's end, which
				// ends the copy loop.
				byte[] tmpbuf = new byte[1048576];

				while (zipEntry != null) {
					if (!zipEntry.isDirectory()) {
						File destFile = new File(targetPath + File.separator + zipEntry.getName());
						destFile.createNewFile();

						try (FileOutputStream out = new FileOutputStream(destFile)) {
							for (;;) {
								int len = inZip.read(tmpbuf);
								if (len <= 0) {
									break;
								}
								out.write(tmpbuf, 0, len);
							}
						}
					} else {
						File desFold1 = new File(targetPath + File.separator + zipEntry.getName());
						desFold1.mkdir();
					}
					zipEntry = inZip.getNextEntry();
				}

				inZip.close();
				zinput.close();
			} catch (Exception e) {
				e.printStackTrace();
				rc = false;
			}

			// Runs even after a failed extraction; storing rc makes a failure retry on the next
			// call.
			selectAvlaLib(getCpuType(), null, targetPath);

			sharepf.edit().putBoolean("avlaUnzip", rc).commit();
		}
		return rc;
	}
}
