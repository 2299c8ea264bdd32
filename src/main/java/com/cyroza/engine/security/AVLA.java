package com.cyroza.engine.security;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The engine's file helpers: file hashes and extracting the engine's files from a zip.
 */
public class AVLA
{
	/**
	 * Lower-case hex MD5 of a file (len: the caller's digit count, always 32). "" when the file
	 * cannot be read.
	 */
	public String GetFileMD5(String path, int len)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new DigestInputStream(new FileInputStream(path), md);
			IOUtils.consume(in);
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest())
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			// An empty string rather than null, so callers can concatenate the result directly.
			return "";
		}
	}

	/**
	 * Extracts the engine's files from a package (or an engine zip laid out the same way) into
	 * targetPath, which ends with a separator: "lib/<abi>/libavl*.so" keeps its file name, with
	 * "_x86" before ".so" for an x86 ABI, and "assets/avl/..." goes to "avl/...". Returns the number
	 * of files written, or -1 when the zip cannot be read.
	 */
	public int UnzipAvllib(String zipPath, String targetPath)
	{
		int count = 0;
		try
		{
			ZipFile zip = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				String out = null;
				if (name.startsWith("assets/avl/"))
					out = name.substring("assets/".length());
				else if (name.startsWith("lib/") && name.contains("/libavl") && name.endsWith(".so"))
				{
					// For example, "lib/x86/libavlm.so" becomes "libavlm_x86.so". Every other ABI
					// keeps the bare file name, so when several share one, the last in zip order
					// overwrites the others.
					out = name.substring(name.lastIndexOf('/') + 1);
					if (name.startsWith("lib/x86/"))
						out = out.replace(".so", "_x86.so");
				}
				if (out == null || entry.isDirectory())
					continue;
				File dest = new File(targetPath + out);
				// Asset paths can have subdirectories that do not exist yet under targetPath.
				dest.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(dest);
				IOUtils.copy(in, os);
				os.close();
				in.close();
				count++;
			}
			zip.close();
		} catch (IOException e)
		{
			e.printStackTrace();
			// Files written before the error stay in targetPath even though the result is -1.
			return -1;
		}
		return count;
	}
}
