package com.cyroza.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.ui.ResourceHelper;
import com.cyroza.engine.widget.UpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * The engine's update and versions. The update server is the system property avl.update.url:
 * there "version" answers "virus=<version>" and "engine=<version>" lines, "virus.db" is the virus
 * database and "engine.zip" the engine, laid out as AVLA.UnzipAvllib reads it. The files go to
 * the app's private "avl" directory, and each version is recorded in the "avl_conf" preferences
 * once its file is in place.
 */
public class AVLEngine
{
	public static final String VIRUS_DB = "virus.db";
	static final String ENGINE_ZIP = "engine.zip";
	/**
	 * The versions the engine ships with, until an update records newer ones.
	 */
	static final String VIRUS_VERSION = "1.0";
	static final String ENGINE_VERSION = "1.0";

	static Context context;
	/**
	 * The versions the server offered at the last check; null when it could not be reached.
	 */
	static Properties offer;
	/**
	 * -1 means no download is running or the last one failed. Update sets 0 before its thread
	 * starts, so a poll right after it never sees the previous run's -1 or 100.
	 */
	static volatile int progress = -1;
	/**
	 * Volatile because StopUpdate sets it on the caller's thread while fetch reads it on the
	 * download thread.
	 */
	static volatile boolean stopped;

	static String updateUrl()
	{
		return System.getProperty("avl.update.url", "http://update.avl.example.invalid/");
	}

	/**
	 * Shows the update dialog and asks the server for its versions in the background. A newer
	 * version arms the update button; otherwise the current versions are shown with a close button.
	 * When the server cannot be reached the dialog ends as a failed update.
	 */
	public static void Update(final Context ctx, AVLUpdateCompleteCallback callback)
	{
		// The application context is kept because it lives in a static field.
		// Update(AVLUpdateCallback), download and version read it later, so this overload must
		// have run first.
		context = ctx.getApplicationContext();
		final UpdateDialog dialog = new UpdateDialog(ctx);
		dialog.setUpdateCompleteCallback(callback);
		dialog.show();
		final Handler handler = new Handler(ctx.getMainLooper());
		new Thread()
		{
			public void run()
			{
				// The network check runs off the main thread. The dialog is touched only through
				// the handler, on the main thread.
				final Properties versions = check();
				handler.post(new Runnable()
				{
					public void run()
					{
						showVersions(ctx, dialog, versions);
					}
				});
			}
		}.start();
	}

	static Properties check()
	{
		try
		{
			HttpURLConnection conn = open(updateUrl() + "version");
			Properties versions = new Properties();
			versions.load(conn.getInputStream());
			conn.disconnect();
			return versions;
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	static void showVersions(Context ctx, UpdateDialog dialog, Properties versions)
	{
		// Stored before the null check, so a failed check also drops an older offer and download
		// then finds nothing to fetch.
		offer = versions;
		if (versions == null)
		{
			dialog.UpdateEnd(-1);
			return;
		}
		String none = ctx.getString(ResourceHelper.getStringId(ctx, "avl_not_update"));
		String virus = newer("virus", GetVirusDatabaseVersion());
		String engine = newer("engine", GetEngineVersion());
		dialog.showVirusVersion(virus == null ? none : virus);
		dialog.showEngineVersion(engine == null ? none : engine);
		dialog.setState(3);
		if (virus == null && engine == null)
			dialog.setState(4);
	}

	/**
	 * The offered version of key when it differs from the installed one, else null.
	 */
	static String newer(String key, String installed)
	{
		String version = offer == null ? null : offer.getProperty(key);
		// Any difference counts, including an older version. For example, an offered 1.0 against a
		// recorded 1.1 returns 1.0.
		return version == null || version.equals(installed) ? null : version;
	}

	/**
	 * Downloads the offered files in the background; the callback hears UpdateStart and then
	 * UpdateEnd on the main thread, with 1 when done, 0 when stopped and -1 when a download failed.
	 */
	public static void Update(final AVLUpdateCallback callback)
	{
		stopped = false;
		progress = 0;
		final Handler handler = new Handler(context.getMainLooper());
		new Thread()
		{
			public void run()
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						callback.UpdateStart();
					}
				});
				final int result = download();
				handler.post(new Runnable()
				{
					public void run()
					{
						callback.UpdateEnd(result);
					}
				});
			}
		}.start();
	}

	static int download()
	{
		File dir = context.getDir("avl", Context.MODE_PRIVATE);
		SharedPreferences prefs = context.getSharedPreferences("avl_conf", Context.MODE_PRIVATE);
		String virus = newer("virus", GetVirusDatabaseVersion());
		String engine = newer("engine", GetEngineVersion());
		// steps is 0, 1 or 2. The virus database is always step 0. The engine is step steps - 1,
		// so it is step 1 of 2 when both are fetched, or step 0 of 1 alone.
		int steps = (virus != null ? 1 : 0) + (engine != null ? 1 : 0);
		try
		{
			if (virus != null)
			{
				fetch(VIRUS_DB, dir, 0, steps);
				// The version is recorded only after fetch has renamed the file into place. A
				// failed download keeps the old version, so the next check offers the file again.
				prefs.edit().putString("VirusVersion", virus).commit();
			}
			if (engine != null)
			{
				File zip = fetch(ENGINE_ZIP, dir, steps - 1, steps);
				// An unpack failure becomes an IOException, so it ends as -1 like a broken
				// download and EngineVersion stays unrecorded.
				if (new AVLA().UnzipAvllib(zip.getPath(), dir.getPath() + File.separator) < 0)
					throw new IOException("cannot unpack " + zip);
				prefs.edit().putString("EngineVersion", engine).commit();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			progress = -1;
			// A stop reaches here as fetch's IOException, and only the flag tells 0 from -1. A
			// virus database fetched before an engine failure keeps its recorded version.
			return stopped ? 0 : -1;
		}
		// With nothing newer, steps is 0, no file is fetched, and the result is still 1 with
		// progress 100.
		progress = 100;
		return 1;
	}

	/**
	 * Downloads one file into dir through a ".part" file, so a broken or stopped download keeps
	 * the old file; progress counts this file as step of steps.
	 */
	static File fetch(String name, File dir, int step, int steps) throws IOException
	{
		HttpURLConnection conn = open(updateUrl() + name);
		// This is -1 when the server sends no length. Progress then stays where it was for this
		// file.
		int length = conn.getContentLength();
		File part = new File(dir, name + ".part");
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(part);
		try
		{
			byte[] buf = new byte[8192];
			long got = 0;
			int n;
			while ((n = in.read(buf)) > 0)
			{
				if (stopped)
					throw new IOException("update stopped");
				out.write(buf, 0, n);
				got += n;
				// Example: step 1 of 2 with 512 of 1024 bytes gives (100 + 50) / 2 = 75. got is a
				// long, so got * 100 cannot overflow for large files.
				if (length > 0)
					progress = (int) ((step * 100 + got * 100 / length) / steps);
			}
		} finally
		{
			out.close();
			in.close();
			conn.disconnect();
		}
		File file = new File(dir, name);
		// Only a complete download reaches the rename. On any exception above, the ".part" file
		// stays in dir and name is untouched.
		if (!part.renameTo(file))
			throw new IOException("cannot replace " + file);
		return file;
	}

	static HttpURLConnection open(String address) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// getResponseCode sends the request. Any answer but 200 is a failure, and the connection
		// is closed before throwing.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK)
		{
			conn.disconnect();
			throw new IOException(address + " answered " + code);
		}
		return conn;
	}

	/**
	 * Asks a running download to stop; it then ends with result 0.
	 */
	public static int StopUpdate()
	{
		// This only sets the flag. The download notices it at its next read, and the return value
		// is always 0.
		stopped = true;
		return 0;
	}

	/**
	 * The running download's percentage; 100 once done, -1 after a failure.
	 */
	public static int GetUpdateProgress()
	{
		return progress;
	}

	public static String GetVirusDatabaseVersion()
	{
		return version("VirusVersion", VIRUS_VERSION);
	}

	public static String GetEngineVersion()
	{
		return version("EngineVersion", ENGINE_VERSION);
	}

	/**
	 * A recorded version; the shipped one until Update has given the engine a context.
	 */
	static String version(String key, String shipped)
	{
		// Before any Update call this returns the shipped version, even if an earlier run recorded
		// a newer one.
		return context == null ? shipped : context.getSharedPreferences("avl_conf", Context.MODE_PRIVATE).getString(key, shipped);
	}
}
