package doc.cms;

import doc.util.docTools;

/**
 *
 * STAND-IN for the native document composition kernel docJGate, which is
 * not available here. It composes no document: it answers each call from
 * its input line and from what it kept of earlier calls of this instance,
 * with the status and the UrlToLoad that docCmsComDoc and docCmsPrint read.
 *
 */

public class docCmsCKernel {

	private docTools Util = new docTools();
	private String strTemplate = null;
	private String strTempDbName = null;
	private int iStep = 0;


	/**
	 *  Passes one input line to the kernel.
	 *
	 *@param  inputLine  commands "C_..." separated by blanks or '&'
	 *@param  answer     the answer of the kernel is appended here
	 */
	public void Run(String inputLine, StringBuffer answer) {
		String strCallMode = Param(inputLine, "C_callmode").toLowerCase();
		if (strCallMode.equals("terminate")) {
			answer.append("docJGateStatus=final");
			return;
		}
		// the document: temporary database and template of this instance,
		// else the template or the document location of the request
		String strPath = Param(inputLine, "C_Template");
		if (strCallMode.equals("first")) {
			if (strPath.length() == 0) {
				answer.append("docJGateStatus=final ErrorCode=100 Error: no template given with \"C_Template\".");
				return;
			}
			strTemplate = strPath;
			strTempDbName = Param(inputLine, "C_TempDbName");
		}
		iStep++;
		if (strTemplate != null) {
			strPath = strTempDbName + "/" + strTemplate;
		} else if (strPath.length() == 0) {
			strPath = Param(inputLine, "C_DocLocation");
			strPath = strPath.substring(strPath.indexOf("/", 7) + 1);
		}
		String strUrl = "http://" + Param(inputLine, "C_loadServer");
		if (strPath.length() > 0) {
			strUrl += "/" + strPath;
		}
		if (Param(inputLine, "C_UniqueID").length() > 0) {
			strUrl += "/" + Param(inputLine, "C_UniqueID");
		}
		strUrl += "/step" + iStep;

		if (strCallMode.equals("first") || strCallMode.equals("back") || strCallMode.equals("spellcheck")) {
			answer.append("docJGateStatus=tobecontinued UrlToLoad-" + strUrl);
		} else {
			// a document begun with "first" names its template when it ends
			answer.append("docJGateStatus=final " + strCallMode + (strTemplate != null ? " template " + strTemplate : "")
					+ " UrlToLoad-" + strUrl);
		}
	}


	// value of a command in the input line, empty if it is missing
	private String Param(String inputLine, String keyword) {
		try {
			return Util.ParseString(inputLine, keyword, "\000\t\r\n=& ", true);
		} catch (Exception e) {
			return "";
		}
	}
}
