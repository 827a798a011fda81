import doc.util.docTools;
import doc.util.docVersionInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that forwards the request parameters over a socket to one of the configured docCms
 * servers and answers with a page that loads the URL the server returns. With no server number in
 * the request, the server is chosen by configured workload share. A repeat of a Continue, Back,
 * Print or Preview request within doubleClickDelay seconds gets the first request's answer instead
 * of a second call.
 */
public class docCmsServlet extends HttpServlet {

	private int numberOfCmsServers = 0;
	private String strDefaultLanguage = new String("en");
	private int numberConnectRetries = 0;
	private boolean cookies = false;
	private boolean traceActive = false;
	private int initErrCode = 0;
	private String strInitSysMsg = new String("");
	/**
	 * A bundle is loaded for each of these codes at init; a code whose bundle is missing is left
	 * out of ResourceBundles.
	 */
	private final String[] SupportedLanguages = {"da", "de", "en", "es", "fr", "it", "nl", "no" };
	private Hashtable ResourceBundles = new Hashtable();
	private ResourceBundle defaultRB = null;
	private docTools Util = new docTools();
	private long threadCounter = 0;
	private long accessCounter = 0;
	private long maxThreadCounter = 0;
	private docCmsInfo[] docCms = null;
	private PrintWriter fout = null;
	private String strDataDirectory = null;
	/**
	 * Maps the full input string to the answer page sent for it, or to "---" while the first
	 * request for it is still running.
	 */
	private Hashtable htRequests = new Hashtable();
	/**
	 * Same keys as htRequests, holding the time the entry was added in milliseconds;
	 * cleanUpRequests drops entries older than 1000 s from both tables.
	 */
	private Hashtable htTimestamps = new Hashtable();
	/**
	 * In seconds; readINI keeps it at 1 or more.
	 */
	private int doubleClickDelay = 1;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// get all defined language resources
		for (int i=0; i<SupportedLanguages.length; i++) {
			String language = new String( SupportedLanguages[i] );
			ResourceBundle rb = null;
			try {
				// The country is set equal to the language, e.g. Locale("de", "de").
				rb = java.util.ResourceBundle.getBundle("doc.resources.docStringResource", new Locale(language, language));
				// getBundle can fall back to a bundle of another locale; only a bundle whose
				// toString carries the "_" + language suffix is kept, so such a fallback is
				// rejected.
				if (rb.toString().indexOf("_" + language) < 0) throw new Exception();
			}catch (Exception ex) {
				System.out.println("Warning, language support for country code " + language + " could not be loaded. The default language support is used instead.");
				rb = null;
			}
			if (rb != null)	ResourceBundles.put(language, rb);
		}

		// read the inifile
		String filename = config.getInitParameter("INIFILE");
		if (filename == null) filename = new String("docCmsServlet.ini");
		// readINI returns 0 on success and a positive code otherwise, so any failure makes
		// initErrCode nonzero.
		initErrCode += readINI(filename);


		// check the workload parameter and update them if inconsistent
		if (initErrCode == 0) {
			// Rescales the workloads so they add up to 100. Example: 30, 30, 60 (sum 120) become
			// 25 and 50 for docCms1 and docCms2, and docCms0 gets 100 - 75 = 25. If all are 0, the
			// float division gives NaN, which casts to 0, so docCms0 gets 100.
			if (numberOfCmsServers != 1) {
				int iSum = 0;
				for (int i=0; i<numberOfCmsServers; i++) iSum += docCms[i].workload;
				if (iSum != 100) {
					// Starts at 1 so that docCms0 can take the remainder left by truncation.
					for (int i=1; i<numberOfCmsServers; i++) docCms[i].workload = (int)(100.0 * ((float)docCms[i].workload / iSum));
					int jSum = 0;
					for (int i=1; i<numberOfCmsServers; i++) jSum += docCms[i].workload;
					docCms[0].workload = 100 - jSum;
				}
			}else {
				// A single server always carries the whole load.
				docCms[0].workload = 100;
			}
		}

		// check if there's language support for the default language
		defaultRB = (ResourceBundle)ResourceBundles.get(strDefaultLanguage);
		// Without a default bundle the servlet counts as failed, and every request gets the error
		// page.
		if (defaultRB == null) {
			initErrCode++;
			strInitSysMsg = strInitSysMsg + "Error activating the language support for default country code \"" + strDefaultLanguage + "\".\n";
		}

		if (initErrCode > 0) {
			System.out.println("docCmsServlet: Error initializing docCmsServlet ... " + strInitSysMsg);
		}else {
			if (traceActive) {
				System.out.println("Trace is on.");
				if (cookies) System.out.println("Cookies are enabled."); else System.out.println("Cookies are disabled.");
				System.out.println("Default language is \"" + strDefaultLanguage + "\".");
				System.out.println("Double click delay is " + (new Integer(doubleClickDelay)).toString() + "s.");
				System.out.println((new Integer(numberOfCmsServers)).toString() + " registered docCms:");
				for (int i=0; i<numberOfCmsServers; i++) System.out.println("docCms" + (new Integer(i)).toString() + ": " + docCms[i].hostAdr + " " + (new Integer(docCms[i].port)).toString() + " " + (new Integer(docCms[i].workload)).toString() + "%");

				// open the logfile, if trace is on.
				try {
					if (strDataDirectory == null) {
						fout = new PrintWriter( new BufferedOutputStream( new FileOutputStream("docCmsServlet.log")));
					} else {
						fout = new PrintWriter( new BufferedOutputStream( new FileOutputStream(strDataDirectory + File.separator + "docCmsServlet.log")));
					}
				}catch (Exception ex) {
					if (fout != null) {
						fout.close();
						fout = null;
					}
					System.out.println("Error opening trace file. " + ex.toString());
				}
				if (fout != null) {
					fout.println("docCmsServlet started.");
					if (cookies) fout.println("Cookies are enabled."); else fout.println("Cookies are disabled.");
					fout.println("Default language is \"" + strDefaultLanguage + "\".");
					fout.println("Double click delay is " + (new Integer(doubleClickDelay)).toString() + "s.");
					if (strDataDirectory != null) fout.println("Data directory is \"" + strDataDirectory + "\".");
					fout.println((new Integer(numberOfCmsServers)).toString() + " registered docCms:");
					for (int i=0; i<numberOfCmsServers; i++) fout.println("docCms" + (new Integer(i)).toString() + ": " + docCms[i].hostAdr + " " + (new Integer(docCms[i].port)).toString() + " " + (new Integer(docCms[i].workload)).toString() + "%");
					fout.flush();
				}
			}else {
				System.out.println("docCmsServlet: Servlet started.");
			}
		}
	}


	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	/**
	 *	Close the logfile when the servlet is taken out of service.
	 */

	public synchronized void destroy() {
		if (fout != null) {
			fout.close();
			fout = null;
		}
	}


	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	/**
	 *	Process a POST request the same way as a GET request.
	 *
	 *	@param req	The servlet request we are processing
	 *	@param resp	The servlet response we are producing
	 */

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGet(req, resp);
	}
	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////


	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// define local variable of this servlet instance
		Socket s = null;
		String strInput = new String("");
		// The current time in hex, used only to tag trace lines; two requests in the same
		// millisecond share an id.
		String strRequestId = Long.toHexString(new Date().getTime()).toUpperCase();
		String requestString = new String("");
		ResourceBundle activeRB = defaultRB;
		ServletOutputStream out = resp.getOutputStream();
		resp.setContentType("text/html");

		// Once init has failed, every request ends here. defaultRB may be null, so a fixed English
		// text is the fallback.
		if (initErrCode > 0) {
			// the error flag was on while initializing the servlet, exit now
			System.out.println("Servlet initialization failed. Aborting ...");

			//  determine the right language
			if (defaultRB != null) {
				requestString = defaultRB.getString("DOC0001E") + " " + defaultRB.getString("DOC0015I") + " " + defaultRB.getString("DOC0016I") + "\n\n" + defaultRB.getString("DOC0014I") + ":\n" + strInitSysMsg;
			}else {
				requestString = "The initialization of the Document Connect Servlet (docCmsServlet) failed. Please inform your system administrator and see the system error message below for details.\n\nSystem message:\n" + strInitSysMsg;
			}
			out.println(messagePage("Error DOC0001E:", requestString));
			out.close();
			System.out.println("docCmsServlet: DOC0001E Initialization of docCmsServlet failed. Aborting ... " + strInitSysMsg);
			return;
		}

		// read the query string from the request
		try {
			strInput = req.getQueryString();
			if (strInput == null) strInput = "";
			// Posted parameters come back as "&name=value" pieces, so with an empty query string
			// the input starts with "&", which the next line removes.
			strInput += getPostParams(req);
			if (strInput.startsWith("&")) strInput = strInput.substring(1);
			// Runs on the whole combined string, so DFC_ arguments from both the query and the
			// body are filled from cookies.
			if (cookies) strInput = insertCookies(strRequestId, req, strInput);
		}catch (Exception ex) {
			// write an error page to the output stream
			out.println(messagePage("Error DOC0022E:", activeRB.getString("DOC0022E") + " " + activeRB.getString("DOC0015I") + " " + activeRB.getString("DOC0017I") + "\n"));
			out.close();

			// write trace message to stdout and logfile
			trace(strRequestId, "DOC0022E Error reading request. Aborting ... " + ex.toString(), true);
			return;
		}
		trace(strRequestId, "New request received: " + strInput, false);

		// read CallMode argument
		String strCallMode = null;
		try {
			// An exception from ParseString counts as a missing C_CallMode.
			strCallMode = Util.ParseString(strInput, "c_callmode", "\0\t\r\n=& ", true);
		}catch (Exception ex) {
			//  determine the right language
			requestString = activeRB.getString("DOC0008E") + " " + activeRB.getString("DOC0015I") + " " + activeRB.getString("DOC0017I") + "\n\n" + activeRB.getString("DOC0012I") + ":\n" + escapeHtml(strInput);

			// write an error page to the output stream
			out.println(messagePage("Error DOC0008E:", requestString));
			out.close();

			// write trace message to stdout and logfile
			trace(strRequestId, "DOC0008E Command \"C_CallMode\" is missing. Aborting ... " + ex.toString(), true);
			return;
		}


		// //////////////////////////////////////////////////////////////////////
		//
		//    check for double clicks
		//
		// //////////////////////////////////////////////////////////////////////

		// clean up the hashtables
		cleanUpRequests(strRequestId);

		// insert the request into the hashtable if it is a double-clickable request type
		if (strCallMode.equalsIgnoreCase("Continue") ||
			strCallMode.equalsIgnoreCase("Back") ||
			strCallMode.equalsIgnoreCase("Print") ||
			strCallMode.equalsIgnoreCase("Preview")) {
			// check and insert as one step; wait() releases the lock while a double click waits
			synchronized (this) {
				try {
					long lCurrentTimestamp = (new Date()).getTime();
					// The key is the whole input string, so only requests with exactly the same
					// parameters, and cookie values when cookies are on, count as repeats.
					Long lRequestTimestamp = (Long)htTimestamps.get(strInput);
					requestString = (String)htRequests.get(strInput);
					if (lRequestTimestamp == null) {
						// no entry found in the hashtable. Let the thread continue
						trace(strRequestId, "Adding request to hashtable.", false);
						// "---" marks the answer as pending. Every later exit that stores a page
						// under strInput replaces the marker, so a waiting repeat can resend that
						// page.
						htRequests.put(strInput, "---");
						htTimestamps.put(strInput, new Long((new Date()).getTime()));
					}else {
						// With a delay of 1, requests up to 1000 ms apart count as repeats. An
						// older entry is overwritten, and the request runs as a new one.
						if (lCurrentTimestamp - lRequestTimestamp <= doubleClickDelay * 1000) {
							// double-click found. Wait until the main thread has stored its answer
							trace(strRequestId, "double request. Waiting for main thread to finish.", false);

							// Polls the table every 200 ms until the marker is replaced.
							while (requestString != null && requestString.equalsIgnoreCase("---")) {
								try {
									synchronized (this) {
										this.wait(200);
									}
									requestString = (String)htRequests.get(strInput);
								}catch (Exception ex) {
									trace(strRequestId, "DOC0011E Error while waiting for main thread. " + ex.toString() + " Aborting ...", true);
									requestString = messagePage("Error DOC0011E:", activeRB.getString("DOC0011E") + " " + activeRB.getString("DOC0015I"));
									htRequests.put(strInput, requestString);
									out.println(requestString);
									out.close();
									return;
								}
							}
							// The entry was removed by cleanUpRequests, which deletes pending
							// entries too once they are older than 1000 s.
							if (requestString == null) {
								// reply was removed, although the thread is still running, Exit with Error DOC0011e
								trace(strRequestId, "DOC0011E Error while waiting for main thread. Answer of main thread was deleted. Aborting ...", true);
								requestString = messagePage("Error DOC0011E:", activeRB.getString("DOC0011E") + " " + activeRB.getString("DOC0015I"));
								htRequests.put(strInput, requestString);
								out.println(requestString);
								out.close();
								return;
							}

							// the main thread is ready
							out.println(requestString);
							out.close();
							trace(strRequestId, "main thread is finished. Resending recent answer from docCms.", false);
							return;
						}else {
							// no parallel request from the same client was pending. Add the entry to the hashtable
							trace(strRequestId, "Adding request to hashtable.", false);
							htRequests.put(strInput, "---");
							htTimestamps.put(strInput, new Long((new Date()).getTime()));
						}
					}
				}catch (Exception ex) {
					// error checking for a possible double request
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The stack trace is captured as text so that trace can write it to stdout and
					// the log file.
					PrintStream ps = new PrintStream(baos);
					trace(strRequestId, "DOC0011E Error while checking for double requests. " + ex.toString() + " Aborting ...", true);
					ex.printStackTrace(ps);
					trace(strRequestId, baos.toString(), true);
					requestString = messagePage("Error DOC0011E:", activeRB.getString("DOC0011E") + " " + activeRB.getString("DOC0015I"));
					htRequests.put(strInput, requestString);
					out.println(requestString);
					out.close();
					return;
				}
			}
		}



		// //////////////////////////////////////////////////////////////////////
		//
		//    check for country parameter and choose the right resourcebundle
		//
		// //////////////////////////////////////////////////////////////////////
		requestString = new String(strInput);
		String language = null;
		try {
			// The code is matched in lower case. A missing or unsupported code falls back to the
			// default bundle, and the warning is printed only when a code was given.
			language = Util.ParseString(requestString, "c_language", "\0\t\r\n=& ", true);
			activeRB = (ResourceBundle)ResourceBundles.get(language.toLowerCase());
		}catch (Exception ex) {
			activeRB = null;
			language = null;
		}
		if (activeRB == null) {
			if (language != null) System.out.println("docCmsServlet: Warning, can't load language support for country code \"" + language + "\".");
			activeRB = defaultRB;
		}



		// //////////////////////////////////////////////////////////////////////
		//
		//    check for statistic request
		//
		// //////////////////////////////////////////////////////////////////////
		if (requestString.startsWith("servletstatistic")) {
			// Statistics and version pages are chosen by the start of the whole input, not by a
			// parameter. They return without storing anything in htRequests.
			out.println(messagePage(activeRB.getString("DOC0001I"), createStatistics(activeRB)));
			out.close();
			trace(strRequestId, "finished. Statistics displayed to web-user.", false);
			return;
		}



		// //////////////////////////////////////////////////////////////////////
		//
		//    check for version number request
		//
		// //////////////////////////////////////////////////////////////////////
		if (requestString.startsWith("version")) {
			out.println(versionPage(activeRB.getString("DOC0018I"),
									 activeRB.getString("DOC0019I") + " " + docVersionInfo.getVersion() + "<BR>" + activeRB.getString("DOC0020I")));
			out.close();
			trace(strRequestId, "finished. Version information displayed to web-user.", false);
			return;
		}



		// //////////////////////////////////////////////////////////////////////
		//
		//    test if the docCms number is present and valid in the request
		//
		// //////////////////////////////////////////////////////////////////////
		int iDocCmsNumber = -1;
		String strDocCmsNr = null;
		String strReturn = null;

		try {
			// C_docCmsNumber takes precedence; the older C_cdCmsNumber is read only when it is
			// absent.
			strDocCmsNr = Util.ParseString(requestString, "c_doccmsnumber", "\0\t\r\n=& ", true);
		}catch (Exception ex) {
			// fall back to the deprecated cdCmsNumber argument
			try {
				strDocCmsNr = Util.ParseString(requestString, "c_cdcmsnumber", "\0\t\r\n=& ", true);
				trace(strRequestId, "Warning, the command \"C_cdCmsNumber\" is deprecated. Please use \"C_docCmsNumber\" instead.", false);
			}catch (Exception exe) {
				strDocCmsNr = null;
			}
		}

		try {
			// An absent number leaves -1. A number that is present but not an integer ends the
			// request with DOC0003E.
			if (strDocCmsNr != null)
			iDocCmsNumber = Integer.parseInt(strDocCmsNr);
		}catch (Exception ex) {
			//  determine the right language
			requestString = activeRB.getString("DOC0003E") + " " + activeRB.getString("DOC0015I") + " " + activeRB.getString("DOC0017I") + "\n\n" + activeRB.getString("DOC0014I") + ":\n" + escapeHtml(ex.toString());

			// write an error page to the output stream
			requestString = messagePage("Error DOC0003E:", requestString);
			htRequests.put(strInput, requestString);
			out.println(requestString);
			out.close();

			// write trace message to stdout and logfile
			trace(strRequestId, "DOC0003E Command \"C_docCmsNumber\" is present, but couldn't be read. Aborting ... " + ex.toString(), true);
			return;
		}


		// //////////////////////////////////////////////////////////////////////
		//
		//    check for number on print, preview and save requests
		//
		// //////////////////////////////////////////////////////////////////////
		if ((strCallMode.equalsIgnoreCase("Print") || strCallMode.equalsIgnoreCase("Preview") || strCallMode.equalsIgnoreCase("SaveNewVersion")) && iDocCmsNumber < 0) {
			// no doccms number was present in the request, but it is required in this callmode. Take the host name from C_DocLocation
			try {
				String strDocInfo = Util.ParseString(requestString, "c_doclocation", "\0\t\r\n=& ", true);
				String strHostName = strDocInfo.substring(7, strDocInfo.indexOf("/", 7));
				// If several servers share the host name, the last one wins.
				for (int i=0; i<numberOfCmsServers; i++) {
					if (docCms[i].hostAdr.equalsIgnoreCase(strHostName)) iDocCmsNumber = i;
				}
				if (iDocCmsNumber > -1) {
					trace(strRequestId, "Warning, command \"C_docCmsNumber\" is missing. Server from \"C_DocLocation\" for \"" + strCallMode + "\" request is docCms" + (new Integer(iDocCmsNumber)).toString() + " (" + strHostName + ").", false);
				}else {
					throw new Exception("No docCms found for \"C_DocLocation=" + strDocInfo);
				}
			}catch (Exception ex) {
				//  determine the right language
				requestString = activeRB.getString("DOC0007E") + " " + activeRB.getString("DOC0015I") + " " + activeRB.getString("DOC0017I") + "\n\n" + activeRB.getString("DOC0012I") + ":\n" + escapeHtml(req.getQueryString()) + "\n\n" + activeRB.getString("DOC0014I") + ":\n" + escapeHtml(ex.toString());
				requestString = messagePage("Error DOC0007E:", requestString);
				htRequests.put(strInput, requestString);
				out.println(requestString);
				out.close();

				// write trace message to stdout and logfile
				trace(strRequestId, "DOC0007E Error reading the server name from command \"C_DocLocation\" for \"" + strCallMode + "\" request. Aborting ... " + ex.toString(), true);
				return;
			}
		}


		// //////////////////////////////////////////////////////////////////////
		//
		//    test if the result of the above operation complies with archicture rules
		//
		// //////////////////////////////////////////////////////////////////////
		if (!strCallMode.equalsIgnoreCase("First") && (iDocCmsNumber < 0 || iDocCmsNumber >= numberOfCmsServers)) {
			//  determine the right language
			requestString = activeRB.getString("DOC0002E") + " " + activeRB.getString("DOC0015I") + " " + activeRB.getString("DOC0017I");

			// write an error to the servlet output stream
			requestString = messagePage("Error DOC0002E:", requestString);
			htRequests.put(strInput, requestString);
			out.println(requestString);
			out.close();

			// write a trace message to stdout and logfile if trace is on
			trace(strRequestId, "DOC0002E Command \"docCmsNumber\" is missing or higher than the number of registered docCms. Aborting ...", true);
			return;
		}

		// print a warning if CallMode is "First" and a DocCmsNumber parameter is present in the request
		if (strCallMode.equalsIgnoreCase("First") && iDocCmsNumber > -1) trace(strRequestId, "Warning, although the call mode is \"first\" the servlet is forced to use the docCms specified with the argument \"C_docCmsNumber\". Workload balancing is not used!", false);


		// //////////////////////////////////////////////////////////////////////
		//
		//    select the docCms that will be used for the request
		//
		// //////////////////////////////////////////////////////////////////////
		// build command line for docCms
		int iEnrolledServer = enrollServer(strRequestId, iDocCmsNumber);

		// enrollServer has raised the thread counters. Every return below calls deleteEnrollment
		// so that threadCounter comes back down.
		String strCommand = null;
		// The servlet's own port is appended to both C_server and C_loadServer unless it is 80.
		// Example: port 8080 gives "&C_server=<docCms host>:8080&C_loadServer=<servlet
		// host>:8080".
		if (req.getServerPort() != 80) {
			String portStr = (new Integer(req.getServerPort())).toString();

			strCommand = requestString + "&C_server=" + docCms[iEnrolledServer].hostAdr + ":" + portStr +
			"&C_loadServer=" + req.getServerName() + ":" + portStr;
		}else {
			strCommand = requestString + "&C_server=" + docCms[iEnrolledServer].hostAdr +
			"&C_loadServer=" + req.getServerName();
		}
		// Only in First mode are the chosen server's number, address and port sent along as D__
		// parameters.
		if (strCallMode.equalsIgnoreCase("First")) {
			strCommand += "&D__docCmsNumber=" + (new Integer(iEnrolledServer)).toString() +
						"&D__docCmsIP=" + docCms[iEnrolledServer].hostAdr +
						"&D__docCmsPort=" + (new Integer(docCms[iEnrolledServer].port)).toString();
		}


		// write a trace message if trace is on
		boolean makePreview = false;
		if (strCallMode.equalsIgnoreCase("Preview")) makePreview = true;
		trace(strRequestId, "Sending completed command string to docCms" + (new Integer(iEnrolledServer)).toString() + " (" + docCms[iEnrolledServer].hostAdr + ") at port " + (new Integer(docCms[iEnrolledServer].port)).toString() + ": " + strCommand, false);


		// call the docCms thread with the request and get the answer from it thru the tcp-port
		int counter = 0;
		boolean bRetry = true;
		// Only a ConnectException is retried, up to numberConnectRetries times and 100 ms apart,
		// so there are at most retries + 1 attempts. Any other exception ends the request at once.
		while (bRetry) {
			try {
				s = new Socket(docCms[iEnrolledServer].hostAdr, docCms[iEnrolledServer].port);
				Util.WriteLine(s, strCommand);
				strReturn = Util.ReadLine(s);
				bRetry = false;
			} catch (ConnectException ce) {
				if (counter < numberConnectRetries) {
					counter++;
					trace(strRequestId, "Got ConnectException. " + counter + ". Retry ...", false);
					try {
						synchronized (this) {
							Thread.sleep(100);
						}
						continue;
					} catch (InterruptedException ie) {
						//internal error Thread.sleep()
						continue;
					}
				}
				//write an error to the output stream
				requestString = messagePage("Error DOC0004E:", activeRB.getString("DOC0004E") + " " + activeRB.getString("DOC0015I") + " " + activeRB.getString("DOC0016I") + "\n\n" + activeRB.getString("DOC0014I") + ":\n" + ce.toString());
				htRequests.put(strInput, requestString);
				out.println(requestString);
				out.close();

				//write a trace message if trace is on
				trace(strRequestId, "DOC0004E Communication with docCms failed. " + ce.toString(), true);
				deleteEnrollment(iEnrolledServer);
				return;
			} catch (Exception e) {
				//write an error to the output stream
				requestString = messagePage("Error DOC0004E:", activeRB.getString("DOC0004E") + " " + activeRB.getString("DOC0015I") + " " + activeRB.getString("DOC0016I") + "\n\n" + activeRB.getString("DOC0014I") + ":\n" + e.toString());
				htRequests.put(strInput, requestString);
				out.println(requestString);
				out.close();

				//write a trace message if trace is on
				trace(strRequestId, "DOC0004E Communication with docCms failed. " + e.toString(), true);
				deleteEnrollment(iEnrolledServer);
				return;
			} finally {
				// Runs after every attempt, including one that goes on to a retry.
				try {
					if (s != null) s.close();
				} catch (IOException se) {
					//error closing socket connection
					requestString = messagePage("Error DOC0004E:", activeRB.getString("DOC0004E") + " " + activeRB.getString("DOC0015I") + " " + activeRB.getString("DOC0016I") + "\n\n" + activeRB.getString("DOC0014I") + ":\n" + se.toString());
					htRequests.put(strInput, requestString);
					out.println(requestString);
					out.close();

					//write a trace message if trace is on
					trace(strRequestId, "DOC0004E Closing socket connection with docCms failed. " + se.toString(), true);
					deleteEnrollment(iEnrolledServer);
					return;
				}
			}
		}
		// check if an error was returned by docCms
		try {
			// This call succeeds only when the answer contains an "error" key. The normal path
			// therefore continues in the catch block below.
			Util.ParseString(strReturn, "error", "\0\t\r\n=& ", true);
			// docCms returned an error, print it to the output stream and exit
			trace(strRequestId, "DOC0005E docCms reported an error. " + strReturn, true);
			//write an error to the output stream
			strReturn = messagePage("Error DOC0005E:", activeRB.getString("DOC0005E") + " " + activeRB.getString("DOC0015I") + " " + activeRB.getString("DOC0016I") + "\n\n" + activeRB.getString("DOC0011I") + ":\n" + escapeHtml(strReturn));
			htRequests.put(strInput, strReturn);
			out.println(strReturn);
			out.close();
			deleteEnrollment(iEnrolledServer);
			return;
		}catch (Exception ex) {
			// OK, no error was found. Parse for the "UrlToLoad" parameter
			try {
				// the hyphen behind "UrlToLoad" separates the URL, inside the URL it is a character
				String strUrl = Util.ParseString(strReturn.replaceFirst("(?i)UrlToLoad-", "UrlToLoad="), "urltoload", "\0\t\r\n=& ", true);
				trace(strRequestId, "URL to load is: " + strUrl, false);

				// build a page that loads the requested URL.
				// if the answer contains the word "preview", the URL is opened in a preview window
				if (strReturn.toLowerCase().indexOf("preview") > -1) makePreview = true;
				// Preview is forced when "preview" appears anywhere in the answer, in any case, as
				// well as in Preview call mode.
				strReturn = reloadPage(strUrl, makePreview);

				// enable servlet output stream and exit cleanly
				htRequests.put(strInput, strReturn);
				out.println(strReturn);
				out.close();
				deleteEnrollment(iEnrolledServer);
				trace(strRequestId, "finished. Reload page displayed to web-user.", false);
				return;
			}catch (Exception exe) {
				// an error occurred, probably a malformed criteria string
				trace(strRequestId, "DOC0006E Missing \"UrlToLoad\" tag or return string empty. " + exe.toString() + " Return string form docCms: " + strReturn, true);

				//write an error to the output stream
				strReturn = messagePage("Error DOC0006E", activeRB.getString("DOC0006E") + " " + activeRB.getString("DOC0015I") + " " + activeRB.getString("DOC0016I") + "\n\n" + activeRB.getString("DOC0011I") + ":\n" + escapeHtml(strReturn));
				htRequests.put(strInput, strReturn);
				out.println(strReturn);
				out.close();
				deleteEnrollment(iEnrolledServer);
				return;
			}
		}
	}


	// //////////////////////////////////////////
	//
	//    get the current time in milliseconds
	//
	//
	public synchronized long getCurrentTime() {
		return (new Date()).getTime();
	}


	// //////////////////////////////////////////
	//
	//    function to read the parameters for this
	//    servlet from an init file
	//
	//
	public synchronized int readINI(String strFilename) {
		// Returns 0 on success, 1 if the file can't be read, 3 if NumberOfCmsServers is below 1,
		// and 5 if any server entry is missing or not a number.
		String strReturn = null;

		// open the init file and read it to a string buffer
		try {
			strReturn = Util.readInifile(strFilename);
		}catch (Exception ex) {
			strInitSysMsg = strInitSysMsg + "Error opening \"" + strFilename + "\" in the Domino directory.\n" + ex.toString() + "\n";
			return 1;
		}

		// find the Trace setting
		try {
			String strTrace = Util.ParseString(strReturn, "trace", "\0\t\r\n= ", true);
			// Only "on" or "yes", in any case, switch the flag on; any other value, or none,
			// switches it off.
			if (strTrace.equalsIgnoreCase("on") || strTrace.equalsIgnoreCase("yes")) {
				traceActive = true;
			}else {
				traceActive = false;
			}
		}catch (Exception ex) {
			traceActive = false;
		}

		// find the cookie setting
		try {
			String strCookies = Util.ParseString(strReturn, "cookies", "\0\t\r\n= ", true);
			if (strCookies.equalsIgnoreCase("on") || strCookies.equalsIgnoreCase("yes")) {
				cookies = true;
			}else {
				cookies = false;
			}
		}catch (Exception ex) {
			cookies = false;
		}


		// find the default language
		try {
			strDefaultLanguage = Util.ParseString(strReturn, "defaultlanguage", "\0\t\r\n= ", true).toLowerCase();
		}catch (Exception ex) {
			strDefaultLanguage = "en";
		}

		// read the number of connect retries
		try {
			// A missing or non-numeric value keeps the current count, 0 unless set before.
			numberConnectRetries = Integer.parseInt(Util.ParseString(strReturn, "connectretry", "\0\t\r\n= ", true).toLowerCase());
		}catch (Exception ex) {
		}

		// read the DataDirectory path
		try {
			strDataDirectory = Util.ParseString(strReturn, "DataDirectory", "\0\t\r\n=& ", true);
			// An empty path counts as no data directory, and the log is then written to the
			// working directory.
			if (strDataDirectory == null || strDataDirectory.length() == 0) strDataDirectory = null;
		}catch (Exception ex) {
			strDataDirectory = null;
		}

		// read the double click delay
		try {
			doubleClickDelay = Integer.parseInt(Util.ParseString(strReturn, "doubleclickdelay", "\0\t\r\n= ", true));
			// Values below 1 are raised to 1.
			if (doubleClickDelay < 1) doubleClickDelay = 1;
		}catch (Exception ex) {
			doubleClickDelay = 1;
		}

		// find the number of servers to process
		try {
			String strNumber = Util.ParseString(strReturn, "numberofcmsservers", "\0\t\r\n= ", true);
			numberOfCmsServers = Integer.parseInt(strNumber);
			if (numberOfCmsServers < 1) {
				strInitSysMsg = strInitSysMsg + "Error, wrong value for parameter \"NumberOfCmsServers\":\n" +
				"NumberOfCmsServers=" + strNumber + "\n";
				return 3;
			}

			//create a array of numberOfCmsServer servers
			docCms = new docCmsInfo[numberOfCmsServers];

			//loop numberOfCmsServer times to put together the data set
			for (int i=0; i<numberOfCmsServers; i++) {
				// Keys are numbered from 0, e.g. DocCmsHostName_0 up to DocCmsHostName_<n-1>. One
				// missing or non-numeric entry fails the whole read with 5.
				String strHost = Util.ParseString(strReturn, "doccmshostname_" + (new Integer(i)).toString(), "\0\t\r\n= ", true);
				String strPort = Util.ParseString(strReturn, "doccmsport_" + (new Integer(i)).toString(), "\0\t\r\n=& ", true);
				String strWorkload = Util.ParseString(strReturn, "doccmsworkload_" + (new Integer(i)).toString(), "\0\t\r\n= ", true);
				int iPort = Integer.parseInt(strPort);
				int iWorkload = Integer.parseInt(strWorkload);
				docCms[i] = new docCmsInfo(strHost, iPort, iWorkload);
			}
			return 0;
		}catch (Exception ex) {
			strInitSysMsg = strInitSysMsg + "Error reading \"" + strFilename + "\" in the Domino directory.\n" + ex.toString() + "\n";
			return 5;
		}
	}


	// //////////////////////////////////////////
	//
	//    get all parameters that have been encoded in the POST
	//
	//
	public String getPostParams(HttpServletRequest req)
	{
	   	// Returns the posted parameters as "&name=value" pieces, or "" for any other content type.
	   	StringBuffer postData = new StringBuffer(200);
		String contentType = req.getContentType();

		if ("application/x-www-form-urlencoded".equals(contentType)){  //only for this content type
				Enumeration parameterNames = req.getParameterNames();
				String parameterName;
				 while (parameterNames.hasMoreElements()){
					parameterName = (String)parameterNames.nextElement();
					// Only parameters whose names start with D_, C_ or DFC_ are passed on.
					if (parameterName.startsWith("D_") || parameterName.startsWith("C_") || parameterName.startsWith("DFC_")){
						postData.append("&" + parameterName + "=");
						String Parray[] = req.getParameterValues(parameterName);
						if (Parray != null) {
						for (int i = 0; i < Parray.length; i++) {
							postData.append(Parray[i]);
							// Multiple values are joined with ";", e.g. C_x=a and C_x=b give
							// "&C_x=a;b".
							if (i < Parray.length-1)
								postData.append(";");
						         }
						}
					}
				}
			}
		// the values are decoded by the servlet container already
		return postData.toString();
	}


	// //////////////////////////////////////////
	//
	//    insert the cookie values into the query string
	//
	private String insertCookies(String strThreadName, HttpServletRequest request, String strInput) {
		// read the cookies from the request into a string buffer and a hashtable
		Cookie[] cookies = request.getCookies();
		// For each bare "DFC_name" argument, appends "=value" from the cookie "name". Example:
		// "C_callmode=Continue&DFC_user" with cookie user=abc becomes
		// "C_callmode=Continue&DFC_user=abc". With no cookies, the input is returned unchanged and
		// untrimmed.
		Hashtable htCookies = new Hashtable();
		if (cookies != null) {
			for (int i=0; i<cookies.length; i++) {
				htCookies.put((cookies[i]).getName(), (cookies[i]).getValue());
			}

			// go trough the query string and insert matching cookies
			StringBuffer strBuffer = new StringBuffer(strInput);
			String strCurrentArg = null;
			String strCurrentCookie = null;
			String strCookieValue = null;
			// Positions are searched in the unchanged strInput, while inserts go into strBuffer.
			int iIndex = strInput.indexOf("DFC_");
			int iEnd = 0;
			int iCorrectionCounter = 0;

			while (iIndex >= 0) {
				// get the next argument from the buffer
				iEnd = strInput.indexOf("&", iIndex);
				if (iEnd < 0) iEnd = strInput.length();
				strCurrentArg = strInput.substring(iIndex, iEnd);

				// get the value for that argument from the hashtable
				strCurrentCookie = strCurrentArg.substring(4);
				// An argument that already has "=value" looks up "name=value" as the cookie name.
				strCookieValue = (String)htCookies.get(strCurrentCookie);

				if (strCookieValue != null) {
					// a value was found for that cookie. Insert it in the strBuffer
					strBuffer.insert(iEnd + iCorrectionCounter, "=" + strCookieValue);
					// Shifts later insert positions by the text already inserted, e.g. 4 after
					// "=abc".
					iCorrectionCounter = iCorrectionCounter + strCookieValue.length() + 1;
				}

				// search for the next cookie indicator in the string
				iIndex = strInput.indexOf("DFC_", iEnd);
			}
			strInput = strBuffer.toString().trim();
		}

		return strInput;
	}


	// //////////////////////////////////////////
	//
	//    enroll the thread
	//
	//
	public synchronized int enrollServer(String strThread, int iEnrollmentDOCCMSNr) {
		// Server 0 is used when only one server exists, or on the very first access without a
		// valid number, since the share calculation divides by accessCounter.
		int iServerNumber = 0;

		// choose server for thread, if more than one Server is available
		if (numberOfCmsServers > 1 && (accessCounter > 0 || iEnrollmentDOCCMSNr >= 0)) {
			// if the NumberOfCmsServer arg from the querystring was OK use it, if not go to Workload
			// balancing.
			if (iEnrollmentDOCCMSNr < 0 || iEnrollmentDOCCMSNr >= numberOfCmsServers) {
				// pick the server whose configured workload exceeds its share of the accesses the most
				float maxFreeWorkload = 0;
				// Picks the server with the largest positive gap between configured workload and
				// its share of all accesses. Example: workloads 50/50 with 2 of 3 accesses on
				// docCms0 give -16.7 and +16.7, so docCms1 is chosen. If no gap is positive,
				// server 0 stays chosen; ties keep the lower index.
				float accessShare = 0;
				for (int i=0; i<numberOfCmsServers; i++) {
					accessShare = (float) docCms[i].accessCounter / accessCounter;
					accessShare *= 100;
					float freeWorkload = docCms[i].workload - accessShare;
					if (freeWorkload > maxFreeWorkload) {
						maxFreeWorkload = freeWorkload;
						iServerNumber = i;
					}
				}
			}else {
				iServerNumber = iEnrollmentDOCCMSNr;
			}
		}

		// increase the counters for the server
		threadCounter++;
		accessCounter++;
		docCms[iServerNumber].accessCounter++;
		docCms[iServerNumber].threadCounter++;

		// set the maximum counters
		if (threadCounter > maxThreadCounter) maxThreadCounter = threadCounter;
		if (docCms[iServerNumber].threadCounter > docCms[iServerNumber].maxThreadCounter) docCms [iServerNumber].maxThreadCounter = docCms[iServerNumber].threadCounter;

		// print a trace message
		trace(strThread, "Server docCms" + (new Integer(iServerNumber)).toString() + " (" + docCms[iServerNumber].hostAdr + ") enrolled for this request.", false);

		// get the occupied memory
		Runtime rt = Runtime.getRuntime();
		System.gc();
		long total = rt.totalMemory();
		long free = rt.freeMemory();
		long used = total - free;
		trace(strThread, "Occupied memory: " + (new Long(used)).toString(), false);

		// return the servernumber to the calling method
		return iServerNumber;
	}


	// //////////////////////////////////////////
	//
	//    delete enrollment of the thread
	//
	//
	public synchronized void deleteEnrollment(int site) {
		// Only the running-thread counters drop. accessCounter stays a lifetime count for the
		// workload shares.
		threadCounter--;
		docCms[site].threadCounter--;
	}


	// //////////////////////////////////////////
	//
	//    create the statistics HTML string
	//
	//
	public String createStatistics(ResourceBundle activeRB) {
		int i = 0;
		StringBuffer strBuffer = new StringBuffer(10000);

		strBuffer.append("<CENTER><H2>" + activeRB.getString("DOC0002I") + "</H2></CENTER>" + activeRB.getString("DOC0003I") + ": " + (new Long(threadCounter)).toString() + " (" + (new Long(maxThreadCounter)).toString() + ")<BR>" +
		activeRB.getString("DOC0004I") + ": " + (new Long(accessCounter)).toString() + "<BR>" +
		"<CENTER><H2>" + activeRB.getString("DOC0005I") + "</H2></CENTER>");

		for (i=0; i<numberOfCmsServers; i++) {
			strBuffer.append("<CAPTION><B><FONT SIZE=+1>docCms" + i + "</FONT></B></CAPTION><BR>" +
			activeRB.getString("DOC0006I") + ": " + docCms[i].hostAdr + "<BR>" +
			activeRB.getString("DOC0007I") + ": " + (new Integer(docCms[i].port)).toString() + "<BR>" +
			activeRB.getString("DOC0008I") + ": " + (new Integer(docCms[i].threadCounter)).toString() + " (" + (new Integer(docCms[i].maxThreadCounter)).toString() + ")<BR>" +
			activeRB.getString("DOC0009I") + ": " + (new Integer(docCms[i].accessCounter)).toString() + "<BR>" +
			"<B>" + activeRB.getString("DOC0010I") + ": " + (new Integer(docCms[i].workload)).toString() + " %</B><BR>" +
			"<BR>");
		}

		return strBuffer.toString();
	}



	// //////////////////////////////////////////
	//
	//    create the message HTML page
	//
	//
	public String messagePage(String strTitle, String strText) {
		// strText is inserted as HTML, so callers escape request data with escapeHtml before
		// passing it in.
		String strOut = new String(strText);

		// replace all "\n" in the strOut string with HTML end of lines
		int index = strOut.indexOf("\n");
		while (index > -1) {
			String strInsert = String.copyValueOf(strOut.toCharArray(), 0, index);
			strOut = strInsert + "<BR>" + strOut.substring(index + 1);
			index = strOut.indexOf("\n");
		}

		return "<HEAD><TITLE>Document Connect Servlet (docCmsServlet)</TITLE></HEAD>\n" +
		"<BODY><FONT SIZE=3><B>Document Connect Servlet (docCmsServlet)<BR>\n" +
		"<FONT SIZE=6>" + strTitle + "<P>\n" +
		"<BLOCKQUOTE><HR SIZE=4><FONT SIZE=3><P>" +
		strOut + "</B><P><HR SIZE=4></BLOCKQUOTE></BODY>";
	}


	// //////////////////////////////////////////
	//
	//    create the version page
	//
	//
	public String versionPage(String strTitle, String strText) {
		String strOut = new String(strText);

		// replace all "\n" in the strOut string with HTML end of lines
		int index = strOut.indexOf("\n");
		while (index > -1) {
			String strInsert = String.copyValueOf(strOut.toCharArray(), 0, index);
			strOut = strInsert + "<BR>" + strOut.substring(index + 1);
			index = strOut.indexOf("\n");
		}

		return "<HEAD><TITLE>Document Connect Servlet (docCmsServlet)</TITLE></HEAD>\n" +
		"<BODY><FONT SIZE=6><B>" + strTitle + "</B><P>\n" +
		"<BLOCKQUOTE><HR SIZE=4><FONT SIZE=3><BR>" +
		strOut + "<P><HR SIZE=4></BLOCKQUOTE></BODY>";
	}


	// //////////////////////////////////////////
	//
	//    create the reload HTML page for the
	//  navigation from one screen/document to another
	//
	//
	public String reloadPage(String strURL, boolean isPreview) {
		StringBuffer strHTML = new StringBuffer("<HEAD><TITLE>Loadpage</TITLE> \n" +
		"<SCRIPT LANGUAGE=\"JavaScript\"> \n" +
		"    function getName() { \n");

		// Escaped so the URL can't end the string literal or the script block.
		String strJsURL = escapeJavaScript(strURL);
		if (isPreview) {
			strHTML.append("       newWindow = window.open(\"" + strJsURL + "\", \"Preview\", \"scrollbars\"); \n" +
			"       newWindow.focus(); \n" +
			"       history.back(); \n");
		}else {

			strHTML.append("       location = \"" + strJsURL + "\" \n");
		}

		strHTML.append("    } \n </SCRIPT> \n" +
		" </HEAD> \n" +
		"<BODY ONLOAD=\"getName()\"> \n </BODY> \n");

		return strHTML.toString();
	}


	// //////////////////////////////////////////
	//
	//    replace the HTML special characters so that
	//    request data is shown as plain text
	//
	private static String escapeHtml(String strText) {
		// Replaces only < > & and "; single quotes stay as they are. Null gives null, which
		// appears as "null" when concatenated.
		if (strText == null) return null;
		StringBuffer strBuffer = new StringBuffer(strText.length());
		for (int i=0; i<strText.length(); i++) {
			char c = strText.charAt(i);
			if (c == '<') strBuffer.append("&lt;");
			else if (c == '>') strBuffer.append("&gt;");
			else if (c == '&') strBuffer.append("&amp;");
			else if (c == '"') strBuffer.append("&quot;");
			else strBuffer.append(c);
		}
		return strBuffer.toString();
	}

	// //////////////////////////////////////////
	//
	//    encode a value for use inside a JavaScript string literal
	//
	private static String escapeJavaScript(String strText) {
		// Null gives an empty string.
		if (strText == null) return "";
		StringBuffer strBuffer = new StringBuffer(strText.length());
		for (int i=0; i<strText.length(); i++) {
			char c = strText.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				strBuffer.append("\\u");
				strBuffer.append(Integer.toHexString(c | 0x10000).substring(1));
			}
			else strBuffer.append(c);
		}
		return strBuffer.toString();
	}



	// **********************************************************************
	// **********************************************************************
	/* String URL_UTF8Decode(String strStringToBeDecoded, String strEncoding )
	 * fuehrt decodierung der kodierten Zeichen anhand der Zeichentabelle durch
	 * als Parameter werden uebergeben:
	 * (1) strStringToBeDecoded : der kodierte String
	 * (2) strEncoding: Name des Character Encoding (z. B. "ISO-8859-1", "UTF-16", "UTF-8", ...)
	 * es wird als Rueckgabewert der decodierte String erzeugt.
	 */
	// **********************************************************************
	// **********************************************************************

	public static String URL_UTF8Decode(String strStringToBeDecoded, String strEncoding ) {
		// Each input char produces at most three bytes, so three times the length is enough. Every
		// '%' must be followed by two more characters, or charAt throws.
		byte[] arrayDecodedBytes = new byte[3 * strStringToBeDecoded.length()];	// erzeuge Bytearray

		int indexDecodedBytes = 0;
		String strDecodedString = "";

		String encoding = strEncoding;	// Char Encoding
		// A null encoding means ISO-8859-1. Example: "a+b%41" decodes to "a bA".
		if (encoding == null) encoding = "ISO-8859-1";

		// String strStringToBeDecoded in das Bytearray arrayDecodedBytes umwandeln:
		// (decoding von URI auf Bytestream: % wird rausgenommen und die Hex-Zahl zu Byte, z. B. %CA wird zu 0xCA  = 1100 1010 )
		for (int i = 0; i < strStringToBeDecoded.length(); i++) {
			char c = strStringToBeDecoded.charAt(i);
			if (c == '%') {

				byte bHigh = hex2byte(strStringToBeDecoded.charAt(i+1), strStringToBeDecoded.charAt(i+2));	// 2 Byte "nach" % bestimmen

				// prüfen ob High Byte eine Kennung für ein
				// 3 Byte Zeichen enthält (dann werden 6 byte in hex betrachtet)
				if ((     (bHigh & 0xff) >= 0x0ea) && ((bHigh & 0xff) <  0x0f0) )	// 0x0ea <= high byte < 0x0f0
				{
					if (    ( i <= (strStringToBeDecoded.length()-9) ) 				// es müssen mindestens 9 Zeichen zur Verfügung
						 && ( strStringToBeDecoded.charAt(i+3) == '%' )				// eine gültige Escapesequenz von 6 Byte enden
						 && ( strStringToBeDecoded.charAt(i+6) == '%' ) 			// (birgt ein Restrisiko falsch erkannt zu werden, da weitere Bedingungen / Prüfungen schwierig sind)
				     )
					{
						try
						{
							// aus 3 Byte ein Zeichen im Character Encoding machen
							byte[] bb = new byte[3];
							bb[0] = hex2byte(strStringToBeDecoded.charAt(i+1), strStringToBeDecoded.charAt(i+2));	// Byte 1
							bb[1] = hex2byte(strStringToBeDecoded.charAt(i+4), strStringToBeDecoded.charAt(i+5));	// Byte 2
							bb[2] = hex2byte(strStringToBeDecoded.charAt(i+7), strStringToBeDecoded.charAt(i+8));	// Byte 3

							// decodiertes Byte aus einem UTF-8 String wieder in das char Encoding umwandeln
							String utf8 = new String(bb, "UTF-8");
							byte[] bb2 = utf8.getBytes(encoding);
							System.arraycopy(bb2, 0, arrayDecodedBytes, indexDecodedBytes, bb2.length);	// alle Bytes
							indexDecodedBytes += bb2.length;
						}
						catch (UnsupportedEncodingException e)
						{
						}
						// Together with the loop's i++, this skips the nine characters of the
						// three escapes.
						i += 8; // Bytenr. überspringen
					}
					else
					{
						byte[] bb = new byte[3];
						bb[0] = hex2byte(strStringToBeDecoded.charAt(i+1), strStringToBeDecoded.charAt(i+2));	// Byte 1
						bb[1] = hex2byte(strStringToBeDecoded.charAt(i+4), strStringToBeDecoded.charAt(i+5));	// Byte 2

						arrayDecodedBytes[indexDecodedBytes++] = bb[0];
						arrayDecodedBytes[indexDecodedBytes++] = bb[1];
						i += 5; // zwei Hex-Zahlen mit Prozentzeichen, wir sind schon beim ersten %, also +5 Bytenr. überspringen
					}
				}
				else
				{
					// A single escape is copied as the raw byte without checking the encoding.
					arrayDecodedBytes[indexDecodedBytes++] = hex2byte(strStringToBeDecoded.charAt(i+1), strStringToBeDecoded.charAt(i+2));
					i += 2; // Hex-Zahl + Prozentzeichen = 3 Byte, wir sind schon bei %, also +2 Bytenr. überspringen
				}
			} else if (c == '+') {
				arrayDecodedBytes[indexDecodedBytes++] = 0x20; // Leerzeichen einfuegen
			} else {    //  1-Byte-Kodierungen, wie z. B. "<" bleiben unveraendert
				try
				{
					// With an unknown encoding name, the bytes are dropped here, and the final
					// conversion returns "".
					byte[] bb = ("" + c).getBytes(encoding);
					System.arraycopy(bb, 0, arrayDecodedBytes, indexDecodedBytes, bb.length);
					indexDecodedBytes += bb.length;

				}
				catch (UnsupportedEncodingException e)
				{
				}
			}
		}

		byte[] result = new byte[indexDecodedBytes];
		System.arraycopy(arrayDecodedBytes, 0, result, 0, indexDecodedBytes);

		// Bytearray in String umwandeln
		try {
			strDecodedString = new String(result, encoding); // new String(byte[], Character_Encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			strDecodedString = "";
		}
		return strDecodedString;
	}

	private static byte hex2byte(char c1, char c2)
	{
		// Two hex digits become one byte; a char that is not a hex digit counts as 0. Example:
		// '4','1' gives 0x41, and 'g','1' gives 0x01.
		int h1 = 0;
		if (c1 >= '0' && c1 <= '9')
			h1 = c1 - '0';
		else if (c1 >= 'a' && c1 <= 'f')
			h1 = c1 - 'a' + 10;
		else if (c1 >= 'A' && c1 <= 'F')
			h1 = c1 - 'A'+ 10;
		else
			h1 = 0;

		h1 = h1 << 4;

		if (c2 >= '0' && c2 <= '9')
			h1 += c2 - '0';
		else if (c2 >= 'a' && c2 <= 'f')
			h1 += c2 - 'a' + 10;
		else if (c2 >= 'A' && c2 <= 'F')
			h1 += c2 - 'A'+ 10;
		else
			h1 += 0;

		return (byte)(h1 & 0xff);
	}
	// **********************************************************************
	// **********************************************************************



	// //////////////////////////////////////////
	//
	//    write a trace string
	//
	//
	public synchronized void trace(String id, String strTraceString, boolean overrideTraceFlag) {
		String strTime = buildDateString();
		// Forced messages always go to stdout, while ordinary ones go only to the log file. The
		// file exists only if trace was on at init.
		if (traceActive || overrideTraceFlag) {

			// always write to stdout if override flag is on
			if (overrideTraceFlag) System.out.println(id + " " + strTraceString);

			// write to logfile if logfile is properly opend
			if (fout != null) {
				fout.println(strTime + id + " " + strTraceString);
				fout.flush();
			}
		}
	}


	// //////////////////////////////////////////
	//
	//    build a date/time string
	//
	//
	private synchronized String buildDateString() {
		Date today = new Date();
		DateFormat milliSecondsFormat = new SimpleDateFormat(".SSS  ");

		// Date and time in the default locale, then milliseconds and two spaces, so that the
		// request id follows after a gap.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(today) + " " + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(today) + milliSecondsFormat.format(today);
	}


	// //////////////////////////////////////////
	//
	//    clean up the request hashtable
	//
	//
	private synchronized void cleanUpRequests(String strRequestId) {
		long lCurrentTimestamp = (new Date()).getTime();
		Enumeration enu = htTimestamps.keys();
		String strThisKey = null;

		while (enu.hasMoreElements()) {
			try {
				strThisKey = (String)enu.nextElement();
				// 1000000 ms is 1000 s. Pending "---" entries are removed too, which makes a
				// waiting repeat end with DOC0011E.
				if (lCurrentTimestamp - ((Long)htTimestamps.get(strThisKey)).longValue() > 1000000) {
					// this request is older than 1000 seconds, remove it
					htRequests.remove(strThisKey);
					htTimestamps.remove(strThisKey);
					trace(strRequestId, "Deleting request entry " + strThisKey + ".", false);
				}
			}catch (Exception ex) {
				trace(strRequestId, "Error cleaning up the request hashtable. " + ex.toString(), true);
			}
		}
	}
}
