/*
 * Appends one event line to the temp_log file in the app's private avl directory, running on
 * EventLogWriter's single worker thread. The line holds #ACTION, the current Unix time in seconds
 * as lowercase hex, and the event name for codes 1 to 7. When a path is given, the uppercased
 * result of AVLA.GetFileMD5 for that file follows after another semicolon.
 */
package com.cyroza.engine.util;

import android.content.Context;

import com.cyroza.engine.security.AVLA;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class EventLogTask implements Runnable
{
	final EventLogWriter logger;
	Context context;
	String filePath;
	int action;

	public EventLogTask(EventLogWriter logger, Context context, int action, String filePath)
	{
		this.logger = logger;
		this.context = context;
		this.filePath = filePath;
		this.action = action;
	}

	@Override
	public void run()
	{
		// getDir creates the directory if it is missing.
		File dir = context.getDir("avl", Context.MODE_PRIVATE);
		File file = new File(dir, logger.logFileName);

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileWriter writer = null;
		BufferedWriter bufferedWriter = null;
		try {
			writer = new FileWriter(file, true);
			bufferedWriter = new BufferedWriter(writer);

			// E.g. 4096 seconds gives "1000".
			String tm = Long.toHexString(System.currentTimeMillis() / 1000);

			String md5 = null;
			if (filePath != null) {
				md5 = new AVLA().GetFileMD5(filePath, 32).toUpperCase();
			}
			StringBuffer sb = new StringBuffer();
			sb.append("#ACTION;").append(tm).append(";");
			// Codes outside 1 to 7 append no name, so the line ends with the semicolon.
			switch (action) {
			case 1:
				sb.append("IgnoreEvent");
				break;
			case 2:
				sb.append("KillEvent");
				break;
			case 3:
				sb.append("ResultEvent");
				break;
			case 4:
				sb.append("FastScanEvent");
				break;
			case 5:
				sb.append("DeepScanEvent");
				break;
			case 6:
				sb.append("InstallScanEvent");
				break;
			case 7:
				sb.append("StopScanEvent");
			}
			if (md5 != null) sb.append(";").append(md5);

			bufferedWriter.write(sb.toString());
			// Lines end with CRLF, and the writer opened in append mode keeps earlier events.
			bufferedWriter.write("\r\n");

			bufferedWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedWriter != null)
					bufferedWriter.close();
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
