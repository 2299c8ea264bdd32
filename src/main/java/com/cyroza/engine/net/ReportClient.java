package com.cyroza.engine.net;

import com.cyroza.engine.security.AVLA;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a false-positive report to the report server, the system property avl.report.url: one
 * POST whose query names the file's MD5, the virus, the user's choice and the network type, with
 * the file itself as the body (the comment is not sent).
 */
public class ReportClient
{
	/**
	 * Returns 0 when the server answered 200, 1 for any other answer and -1 when it could not be
	 * reached.
	 */
	public int reportFile(String path, String choice, String virusName, String comment, int networkType)
	{
		try
		{
			String address = System.getProperty("avl.report.url", "http://report.avl.example.invalid/report")
					+ "?md5=" + new AVLA().GetFileMD5(path, 32)
					+ "&virus=" + URLEncoder.encode(String.valueOf(virusName), "UTF-8")
					+ "&choice=" + URLEncoder.encode(choice, "UTF-8")
					+ "&net=" + networkType;
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(path);
			IOUtils.copy(in, out);
			in.close();
			out.close();
			// The response code is read only after the body is written and the stream closed,
			// which completes the POST.
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK ? 0 : 1;
		} catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
	}
}
