package doc.util;

/**
 *
 * Version of Document Connect (docCms).
 *
 */

public class docVersionInfo {

	private static final String strVersion = "1.0.0";

	public static String getVersion() {
		return strVersion;
	}
}
