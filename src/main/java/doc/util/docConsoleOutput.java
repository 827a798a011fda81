package doc.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * Console output of the docCms server: progress and error messages,
 * one line each with date and time.
 *
 */

public class docConsoleOutput {

	public synchronized void trace(String msg) {
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + "  " + msg);
	}
}
