package doc.cms;

import doc.util.docConsoleOutput;
import doc.util.docThreadControl;
import doc.util.docTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 *
 * ThreadClass to compose documents from templates and data sent by the
 * client through a socket connection.
 *
 */

public class docCmsComDoc extends Thread {

	private docConsoleOutput cout = null;
	private docThreadControl ThreadControl = null;
	private docCmsCKernel CKernel = null;
	private docTools Util = new docTools();
	private Socket clientSocket = null;
	private int serverNumber = 0;

	private String uniqueID = null;
	private String providedID = null;
	private String dataDirectory = null;
	private String tempDataFilename = null;
	private String inputLine = null;
	private String callMode = null;
	private String mMasterUrlToLoad = null;


	/**
	 * ThreadClass to compose documents from templates and data provided by
	 * the client.
	 *
	 *  The input line read from the client socket must include "C_callmode"
	 *  with one of the following values: "first", "continue", "back",
	 *  "savenewversion", "spellcheck", "print", "preview" or "exit".
	 *  Parameters with the prefix "C_" are passed on as commands, parameters
	 *  with the prefix "D_" or "DFC_" are written to a temporary data file
	 *  for call mode "first".
	 *  For "continue" and "back" the parameter "C_UniqueID" must identify
	 *  the suspended thread to resume.
	 *
	 *@param  number         number of the server instance
	 *@param  socket         socket connection to the client
	 *@param  control        global thread control
	 *@param  cout           console output for trace messages
	 *@param  dataDir        directory for temporary data files
	 */
	public docCmsComDoc(int number, Socket socket, docThreadControl control,
			docConsoleOutput cout, String dataDir) {

		serverNumber = number;
		clientSocket = socket;
		ThreadControl = control;
		this.cout = cout;
		dataDirectory = dataDir;

		// enroll this thread in the global thread control list
		uniqueID = ThreadControl.enroll(null, this, clientSocket, null, null, null);
		// enroll() returns null when no more concurrent users are allowed.
		if (uniqueID == null) {
			Terminate("docCmsComDoc: Error, maximum number of concurrent users is reached.", true);
			return;
		}
		this.cout.trace("docCmsComDoc: New request received, thread ID is " + uniqueID);

		// With data directory "/var/doc" and ID "17", this gives "/var/doc/17.tmp".
		tempDataFilename = dataDirectory + File.separator + uniqueID + ".tmp";

		if (CheckStatus()) {
			return;
		}

		// this thread is started for different tasks:
		// [callmode=first]                 - store the data and start a new worker thread
		// [callmode=continue/back]         - resume a suspended worker thread
		// [callmode=spellcheck]            - start or resume the spellcheck worker thread
		// [callmode=savenewversion]        - start a new worker thread
		// [callmode=exit]                  - release the temporary database
		// [callmode=print/preview]         - spawn a print thread

		// Read the input line from client socket
		try {
			inputLine = Util.ReadLine(clientSocket);
		} catch (Exception e) {
			Terminate("docCmsComDoc: Error reading input line from client socket for thread " + uniqueID + ". " + e.toString(), true);
			return;
		}
		cout.trace("docCmsComDoc: Inputline for thread " + uniqueID + " is " + inputLine);
		if (CheckStatus()) {
			return;
		}

		// Parse basic input parameters
		try {
			callMode = Util.ParseString(inputLine, "C_callmode", "\000\t\r\n=& ", true);
		} catch (Exception e) {
			Terminate("docCmsComDoc: Error, no \"C_callmode\" in input line. Aborting ... (InputLine: " + inputLine + ")", true);
			return;
		}

		try {
			providedID = Util.ParseString(inputLine, "C_UniqueID", "\000\t\r\n=& ", true);
			// A C_UniqueID is accepted only for "continue", "spellcheck" and "back".
			if (!(callMode.equalsIgnoreCase("continue")
					|| callMode.equalsIgnoreCase("spellcheck")
					|| callMode.equalsIgnoreCase("back"))) {
				Terminate("docCmsComDoc: Error, for call mode \"" + callMode + "\" there must be no uniqueID in the input line.", true);
				return;
			}
		} catch (Exception e) {
			// ok, possibly no uniqueID for this call mode
			if (callMode.equalsIgnoreCase("continue") || callMode.equalsIgnoreCase("back")) {
				Terminate("docCmsComDoc: Error, for call mode \"" + callMode + "\" the command \"C_UniqueID\" must be set in the input line.", true);
				return;
			}
		}

		if (callMode.equalsIgnoreCase("print") || callMode.equalsIgnoreCase("preview")) {
			// hand the request over to a separate print thread
			if (CheckStatus()) {
				return;
			}
			cout.trace("docCmsComDoc: Call mode is \"" + callMode + "\", spawning print thread ...");
			new docCmsPrint(uniqueID, inputLine, clientSocket, control, cout, dataDirectory);
			return;
		}

		if (callMode.equalsIgnoreCase("first")) {
			// store the data from the input line and start the worker thread
			if (CheckStatus()) {
				return;
			}
			cout.trace("docCmsComDoc: Call mode is \"" + callMode + "\", parsing input line ...");
			if (control.getTempDB(uniqueID) == null) {
				Terminate("docCmsComDoc: Error requesting temporary database name. Aborting ...", true);
				return;
			}
			StringBuffer sbCallbackParm = new StringBuffer(1000);
			// On a write failure parseInputLine() has already called Terminate(). The
			// CheckStatus() after the update then stops this path, because the enrollment is gone.
			if (parseInputLine(inputLine, tempDataFilename, sbCallbackParm) == true) {
				cout.trace("docCmsComDoc: Data from calling instance for thread " + uniqueID + " was received and stored.");
			} else {
				// "nodata" marks a request without D_ or DFC_ parameters.
				tempDataFilename = "nodata";
			}
			control.update(uniqueID, null, null, null, sbCallbackParm.toString(), tempDataFilename);
			if (CheckStatus()) {
				return;
			}
			// run() is started only for "first", "savenewversion" and a first spellcheck call. All
			// other modes finish inside the constructor, on the calling thread.
			start();
			return;
		}

		if (callMode.equalsIgnoreCase("exit")) {
			// release the temporary database
			if (CheckStatus()) {
				return;
			}
			cout.trace("docCmsComDoc: Call mode is \"" + callMode + "\", releasing temporary database ...");
			String tempDbName = "";
			String urlToLoad = "";
			try {
				tempDbName = Util.ParseString(inputLine, "C_TempDbName", "\000\t\r\n=& ", true);
				urlToLoad = Util.ParseString(inputLine, "C_UrlToLoad", "\000\t\r\n=& ", true);
			} catch (Exception e) {
				Terminate("docCmsComDoc: Error, parsing input line. Aborting ... (InputLine: " + inputLine + ")", true);
				return;
			}
			ReleaseTempDB(tempDbName);
			Terminate("docCmsComDoc: Temporary database \"" + tempDbName + "\" released. UrlToLoad-" + urlToLoad, false);
			return;
		}

		if (callMode.equalsIgnoreCase("savenewversion")) {
			// start the worker thread with the input line
			if (CheckStatus()) {
				return;
			}
			cout.trace("docCmsComDoc: Call mode is \"" + callMode + "\", parsing input line ...");
			// '&' becomes a space, so the line is separated by spaces like the parameters appended
			// in run().
			control.update(uniqueID, null, null, null, inputLine.replace('&', ' '), "nodata");
			if (CheckStatus()) {
				return;
			}
			start();
			return;
		}

		if (callMode.equalsIgnoreCase("spellcheck")) {
			if (CheckStatus()) {
				return;
			}

			// First we need to replace all URL escape codes
			inputLine = docTools.URLDecode(inputLine);

			if (providedID != null) { // this is a follow-up call
				cout.trace("docCmsComDoc: Next spellcheck call from editor applet, resuming thread "
						+ providedID + " and ending this thread.");

				docCmsComDoc docCmsComDocObj = (docCmsComDoc) control.getThreadObj(providedID);
				if (docCmsComDocObj != null) {
					// These waits poll thread control every 10 ms. The monitor is only held so
					// that wait() is allowed. The worker must have reached suspend() first, or
					// resume() would not find it suspended. The loop ends with an exception once
					// the worker is no longer registered.
					synchronized (this) {
						try {
							// wait for docCmsComDoc thread to suspend first,
							// as long as it is still registered
							while (!control.isSuspended(providedID)) {
								this.wait(10);
								if (!control.search(providedID)) {
									throw new Exception("Thread is not registered in thread control.");
								}
							}

							// transfer new client socket, input line
							// and resume docCmsComDoc thread
							control.update(providedID, null, clientSocket, null, inputLine.replace('&', ' '), "nodata");
							if (control.resume(providedID) != providedID) {
								throw new Exception("Thread is not suspended or invalid.");
							}
							// Notifying cuts short the worker's timed wait instead of leaving it
							// to poll.
							docCmsComDocObj.wakeup();
						} catch (Exception e) {
							control.abort(providedID);
							Terminate("docCmsComDoc: Error resuming the suspended thread " + providedID + ". " + e.toString(), true);
							return;
						}
					}
					// Only this thread's own enrollment is removed, and Terminate() is not called.
					// The client socket stays open for the resumed worker to answer on.
					if (control.delete(uniqueID) != uniqueID) {
						cout.trace("docCmsComDoc: Error deleting enrollment for " + uniqueID + " in thread storage.");
					}
					return;
				}
				Terminate("docCmsComDoc: Thread " + providedID + " could not be resumed.", true);
				return;
			}

			// first spellcheck call: register the input line and start the worker thread
			cout.trace("docCmsComDoc: First spellcheck call from editor applet, unique ID is " + uniqueID + ".");
			control.update(uniqueID, null, null, null, inputLine.replace('&', ' '), "nodata");
			start();
			return;
		}

		if (callMode.equalsIgnoreCase("continue") || callMode.equalsIgnoreCase("back")) {
			// resume the suspended worker thread and end this thread
			if (CheckStatus()) {
				return;
			}
			cout.trace("docCmsComDoc: Call mode is \"" + callMode + "\", resuming thread" + providedID + " and ending this thread.");
			docCmsComDoc docCmsComDocObj = (docCmsComDoc) control.getThreadObj(providedID);
			if (docCmsComDocObj != null) {
				synchronized (this) {
					try {
						// wait for docCmsComDoc thread to suspend first,
						// as long as it is still registered
						while (!control.isSuspended(providedID)) {
							this.wait(50);
							if (!control.search(providedID)) {
								throw new Exception("Thread is not registered in thread control.");
							}
						}
						// transfer new client socket, input line
						// and resume docCmsComDoc thread
						control.update(providedID, null, clientSocket, null, inputLine.replace('&', ' '), "nodata");
						if (control.resume(providedID) != providedID) {
							throw new Exception("Thread is not suspended or invalid.");
						}
						docCmsComDocObj.wakeup();
					} catch (Exception e) {
						control.abort(providedID);
						Terminate("docCmsComDoc: Error resuming the suspended thread " + providedID + ". " + e.toString(), true);
						return;
					}
				}
				// drop the unique id from thread control table
				if (control.delete(uniqueID) != uniqueID) {
					cout.trace("docCmsComDoc: Error deleting enrollment for " + uniqueID + " in thread storage.");
				}
				return;
			}
			Terminate("docCmsComDoc: Thread " + providedID + " could not be resumed.", true);
			return;
		}
		Terminate("docCmsComDoc: Error, call mode not recognized (not \"first\", \"continue\", \"savenewversion\", \"spellcheck\", \"print\", \"preview\" or \"back\").", true);
		return;
	}

	public void run() {
		StringBuffer sbRetMsg = new StringBuffer("");
		// load the native docJGate library ---------
		try {
			CKernel = new docCmsCKernel();
			if (CKernel == null) {
				Terminate("docCmsComDoc: Error, native library docJGate is null. Aborting ...", true);
				return;
			}
		} catch (Exception e) {
			Terminate("docCmsComDoc: Error, native library docJGate could not be loaded for thread " + uniqueID + " (" + e.toString() + "). Aborting ...", true);
			return;
		} catch (java.lang.Error e) {
			Terminate("docCmsComDoc: Error, native library docJGate could not be loaded for thread " + uniqueID + " (" + e.toString() + "). Aborting ...", true);
			return;
		}

		// loop through requests sent from the client
		// and pass them to the kernel ------------------------------------------
		while (true) {
			if (ThreadControl.isAborted(uniqueID)) {
				Terminate("docCmsComDoc: Thread " + uniqueID + " aborted by ThreadControl.", true);
				return;
			}
			if (CheckStatus()) {
				return;
			}
			// each client request comes with its own client socket
			clientSocket = ThreadControl.getClientSocket(uniqueID);
			inputLine = ThreadControl.getInputLine(uniqueID);
			tempDataFilename = ThreadControl.getTempDataFilename(uniqueID);
			try {
				callMode = Util.ParseString(inputLine, "C_callmode", "\000\t\r\n=& ", true);
			} catch (Exception e) {
				Terminate("docCmsComDoc: Error, no \"C_callmode\" in input line. Aborting ... (InputLine: " + inputLine + ")", true);
				return;
			}
			try {
				Util.ParseString(inputLine, "C_UniqueID", "\000\t\r\n=& ", true);
			} catch (Exception e) {
				// no unique ID in the input line, append the own one
				inputLine += " C_UniqueID=" + uniqueID;
			}
			if (callMode.equalsIgnoreCase("back")) {
				String urlToLoad = "";
				try {
					urlToLoad = Util.ParseString(inputLine, "C_UrlToLoad", "\000\t\r\n=& ", true);
				} catch (Exception e) {
					// C_UrlToLoad is optional
				}
				// A "back" request without C_UrlToLoad keeps the master URL from an earlier
				// request. Terminate() appends it once and then clears it.
				if (null != urlToLoad && urlToLoad.length() > 0) {
					mMasterUrlToLoad = urlToLoad;
					cout.trace("docCmsComDoc: Master UrlToLoad for " + uniqueID + " is " + mMasterUrlToLoad + ".");
				}
			}
			if (callMode.equalsIgnoreCase("first")) {
				inputLine += " C_TempDbName=" + ThreadControl.getTempDbName(uniqueID);
				// The data key is the file name without its directory. "/data/17.tmp" gives
				// "17.tmp". For "nodata", lastIndexOf returns -1, so the whole string is kept.
				inputLine += " C_DataKey=" + tempDataFilename.substring(tempDataFilename.lastIndexOf(File.separator) + 1);
			}
			if (callMode.equalsIgnoreCase("first") || callMode.equalsIgnoreCase("continue") || callMode.equalsIgnoreCase("back")) {
				inputLine += " C_CallbackString={C_docCmsNumber=" + serverNumber + "}";
			}
			cout.trace("docCmsComDoc: Thread " + uniqueID + " sending to kernel:\n" + inputLine);
			if (CheckStatus()) {
				return;
			}
			String kernelAnswer;
			try {
				if (CKernel == null) {
					Terminate("docCmsComDoc: Error, native library docJGate is null. Aborting ...", true);
					return;
				}
				if (inputLine == null) {
					Terminate("docCmsComDoc: Error, native library docJGate is null. Aborting ...", true);
					return;
				}
				if (sbRetMsg == null) {
					Terminate("docCmsComDoc: Error, native library docJGate is null. Aborting ...", true);
					return;
				}
				int trynum = 0;
				kernelAnswer = null;
				sbRetMsg.setLength(0);
				while (trynum < 3 && kernelAnswer == null) {
					CKernel.Run(inputLine, sbRetMsg);
					kernelAnswer = sbRetMsg.toString();
					trynum++;
					// At most three kernel calls are made. ErrorCode 525 or 614 in the answer
					// means a new temporary database name is requested and spliced in.
					// "C_TempDbName=" is 13 characters, so the kept prefix ends right after the
					// "=" and the text from " C_DataKey" on is kept. For "x
					// C_TempDbName=doccms2tdb4 C_DataKey=17.tmp" with a new name doccms2tdb9, only
					// "doccms2tdb4" is swapped. This depends on the order appended for call mode
					// "first".
					if (kernelAnswer.indexOf("ErrorCode=525") > -1
							|| kernelAnswer.indexOf("ErrorCode=614") > -1) {
						// retry with a newly requested temporary database name
						inputLine = inputLine.substring(0, inputLine.indexOf("C_TempDbName") + 13)
								+ ThreadControl.getTempDB(uniqueID)
								+ inputLine.substring(inputLine.indexOf(" C_DataKey"));
						cout.trace("docCmsComDoc: Thread " + uniqueID + " new kernel input line:\n" + inputLine);
						sbRetMsg.setLength(0);
						kernelAnswer = null;
					}
				}
			} catch (Exception e) {
				Terminate("docCmsComDoc: Error calling kernel for ID " + uniqueID + ". " + e.toString(), true);
				return;
			} catch (java.lang.Error e) {
				Terminate("docCmsComDoc: Error calling kernel for ID " + uniqueID + ". " + e.toString(), true);
				return;
			}

			cout.trace("docCmsComDoc: Thread " + uniqueID + " answer from kernel:\n" + kernelAnswer);

			if (CheckStatus()) {
				return;
			}

			// analyze the result string from the kernel
			// append the uniqueID to the finished or to be continued results
			// and wait for next input line to process
			String retMsg = kernelAnswer + " C_UniqueID=" + uniqueID;
			// Any occurrence of "error", in any letter case, anywhere in the answer ends the
			// thread before the status is read.
			if (retMsg.toLowerCase().indexOf("error") >= 0) {
				Terminate("docCmsComDoc: Error, thread " + uniqueID + " ended with a composition error. " + retMsg, true);
				return;
			}

			String docStatus;
			try {
				// '-' is among the delimiters here, so the status value stops at the first hyphen.
				docStatus = Util.ParseString(retMsg, "docJGateStatus", "\000\t\r\n=-& ", true);
			} catch (Exception e) {
				try {
					docStatus = Util.ParseString(retMsg, "cdGateStatus", "\000\t\r\n=-& ", true);
				} catch (Exception e2) {
					cout.trace("docCmsComDoc: Warning, kernel uses the deprecated command \"cdGateStatus\" instead of \"docJGateStatus\".");
					docStatus = new String("");
				}
			}

			if (CheckStatus()) {
				return;
			}

			// A final answer that mentions "template" frees the temporary database. Other final
			// answers keep it.
			if (docStatus.equalsIgnoreCase("final")) {
				// the kernel answer mentions a template
				if (retMsg.toLowerCase().indexOf("template") > -1) {
					// release the temporary database
					String tempDbNameStr = ThreadControl.getTempDbName(uniqueID);
					ReleaseTempDB(tempDbNameStr);
					cout.trace("docCmsComDoc: Temporary database " + tempDbNameStr + " released.");
				}
				Terminate("docCmsComDoc: Thread " + uniqueID + " ended normal. " + retMsg, false);
				return;
			}
			// Only "tobecontinued" leads to suspension. Every other status ends the thread as an
			// error.
			if (docStatus.equalsIgnoreCase("tobecontinued")) {
				// must suspend the thread
			} else {
				// unexpected kernel status
				Terminate("docCmsComDoc: Unknown error occured. " + retMsg, true);
				return;
			}

			// Suspend docCmsComDoc thread while waiting for request from client.
			// The suspended threads sleep for seconds to limit CPU consumption and
			// restarted by the main thread; also aborted by ThreadControl.
			if (CheckStatus()) {
				return;
			}

			// URL-encode the result for spellcheck calls
			if (callMode.equalsIgnoreCase("spellcheck")) {
				retMsg = docTools.URLEncode(retMsg);
			}

			try {
				// The reply goes out and the socket is closed before suspending. The next request
				// arrives on a new socket that the resuming thread stores in thread control, and
				// the loop reads it back.
				Util.WriteLine(clientSocket, "SUSPENDED docCmsComDoc: " + retMsg);
				Util.CloseSocket(clientSocket);
			} catch (Exception e) {
				Terminate("docCmsComDoc: Error writing answer to client socket connection. Aborting ... " + retMsg, true);
				return;
			}
			// wait() needs this object's monitor, and wakeup() takes the same monitor to notify.
			// The 2000 ms timeout re-checks isSuspended, so a notify that comes before the wait
			// delays the resume by at most about two seconds.
			synchronized (this) {
				// call wait() for this object to suspend this thread
				if (ThreadControl.suspend(uniqueID) != uniqueID) {
					Terminate("docCmsComDoc: Error accessing thread storage while suspending current thread " + uniqueID + ". Aborting ...", true);
					return;
				} else {
					cout.trace("docCmsComDoc: Thread " + uniqueID + " suspended.");
					try {
						while (ThreadControl.isSuspended(uniqueID)) {
							this.wait(2000);
						}
					} catch (InterruptedException e) {
						cout.trace("docCmsComDoc: Error while sleeping. " + e.toString());
					}
					cout.trace("docCmsComDoc: Thread " + uniqueID + " resumed.");
				}
			}
			if (CheckStatus()) {
				return;
			}
		}
	}


	/**
	 * Expected name form is "doccms" + server number + "tdb" + number, with an optional ".suffix",
	 * and the prefixes are matched case-insensitively. For server 2, "doccms2tdb15.x" and
	 * "doccms2tdb15" both free database number 15. Names without the prefix are ignored. A
	 * non-numeric number ends the thread through Terminate().
	 */
	private void ReleaseTempDB(String TempDB) {
		try {
			String tmpDBstr = new String(TempDB); // copy the temp db string

			String docuTempDbPrefix = "doccms" + (new Integer(serverNumber)).toString();
			if (tmpDBstr.toLowerCase().startsWith(docuTempDbPrefix) == false) {
				// DB name not recognized by prefix analysis
				return;
			}
			// check temporary db prefix again
			String baseName = tmpDBstr.substring(docuTempDbPrefix.length());
			if (baseName.toLowerCase().startsWith("tdb") == false) {
				// DB name not recognized by prefix analysis
				return;
			}
			int freeDB = 0;
			String DBnrStr = null;
			if (baseName.indexOf(".") > 3) {
				DBnrStr = baseName.substring(3, baseName.indexOf("."));
				freeDB = (new Integer(DBnrStr)).intValue();
				ThreadControl.freeDBnr(freeDB);
			} else {
				DBnrStr = baseName.substring(3);
				freeDB = (new Integer(DBnrStr)).intValue();
				ThreadControl.freeDBnr(freeDB);
			}
		} catch (Exception e) {
			Terminate("docCmsComDoc: Error releasing temporary database. Aborting ... (InputLine: " + inputLine + ") " + e.toString(), true);
			return;
		} catch (java.lang.Error e) {
			Terminate("docCmsComDoc: Error releasing temporary database. Aborting ... (InputLine: " + inputLine + ") " + e.toString(), true);
			return;
		}
	}


	/**
	 * Returns true when the caller must stop. If the thread was aborted, it has already been
	 * terminated here. If it is not registered, its enrollment was already removed, so nothing is
	 * written to the client.
	 */
	private boolean CheckStatus() {
		if (ThreadControl.isAborted(uniqueID)) {
			Terminate("docCmsComDoc: Thread " + uniqueID + " aborted by ThreadControl.", true);
			return true;
		}
		// a terminated thread is no longer registered
		return !ThreadControl.search(uniqueID);
	}


	// This is used by other threads to resume the docCmsComDoc thread
	// which is suspended in this class.
	public synchronized void wakeup() {
		try {
			notify();
		} catch (Exception e) {
			cout.trace("docCmsComDoc: Error notifying and resuming thread " + uniqueID + ". " + e.toString());
		} catch (java.lang.Error e) {
			cout.trace("docCmsComDoc: Error notifying and resuming thread " + uniqueID + ". " + e.toString());
		}
		return;
	}


	/**
	 * Ends the kernel session if one was loaded, answers the client with an "ERROR " or "OK "
	 * prefix, always closes the socket, and removes the enrollment. CheckStatus() then reports an
	 * unregistered thread.
	 */
	private void Terminate(String msg, boolean bError) {
		String outLine = msg;
		if (CKernel != null) {
			String terminateCmd = new String("C_Callmode=terminate");
			StringBuffer sbTerminateRetMsg = new StringBuffer("");
			try {
				CKernel.Run(terminateCmd, sbTerminateRetMsg);
			} catch (Exception e) {
				cout.trace("docCmsComDoc: Error terminating kernel thread for ID " + uniqueID + ". " + e.toString());
			} catch (java.lang.Error e) {
				cout.trace("docCmsComDoc: Error terminating kernel thread for ID " + uniqueID + ". " + e.toString());
			}
			// An error from the terminate command is only traced. The client still gets the
			// original message.
			if (sbTerminateRetMsg.toString().toLowerCase().indexOf("error") > -1) {
				cout.trace("docCmsComDoc: Error terminating kernel thread. " + sbTerminateRetMsg.toString());
			}
		}

		if (null != mMasterUrlToLoad) {
			// cut the message before any UrlToLoad and append the unique ID
			if (outLine.toLowerCase().indexOf("urltoload") > 0) {
				String preMsg = outLine.substring(0, outLine.toLowerCase().indexOf("urltoload"));
				outLine = preMsg + "C_UniqueID=" + uniqueID;
			}

			// and merge the final message with the master UrlToLoad parm
			outLine += " UrlToLoad-" + mMasterUrlToLoad;
			mMasterUrlToLoad = null;
		}

		cout.trace(outLine);
		try {
			if (bError) {
				Util.WriteLine(clientSocket, "ERROR " + outLine);
			} else {
				Util.WriteLine(clientSocket, "OK " + outLine);
			}
		} catch (Exception e) {
			cout.trace("docCmsComDoc: Socket connection to calling instance is already closed.");
		} finally {
			try {
				Util.CloseSocket(clientSocket);
			} catch (Exception e) {
				// nothing left to release
			}
		}
		// remove the enrollment from thread control
		if (null != uniqueID) {
			String retCode = ThreadControl.delete(uniqueID);
			if (retCode != uniqueID) {
				cout.trace("docCmsComDoc: Error deleting enrollment in thread storage.");
			}
		}
	}


	/**
	 *  Collects the "C_" commands into CallbackParm and writes the "D_" and
	 *  "DFC_" data parameters to the temporary file tmpFn.
	 *
	 *@return    true if data parameters were found
	 */
	boolean parseInputLine(String lineToParse, String tmpFn, StringBuffer CallbackParm) {
		StringBuffer varList = new StringBuffer(2000);
		StringTokenizer ParmStringTokenizer = new StringTokenizer(lineToParse);

		// walk thru token list
		while (ParmStringTokenizer.hasMoreTokens()) {
			String tmpStr = ParmStringTokenizer.nextToken("&\r\n");
			// parse command info for docCmsComDoc
			if (tmpStr.startsWith("C_")) {
				CallbackParm.append(tmpStr + " ");
			}
			// docCmsComDoc data parms as D_var-fullvarname
			if (tmpStr.startsWith("D_")) {
				// check for hexadecimal ASCII escape code within Data String
				if (tmpStr.indexOf("%26") > -1) {

					int pos = tmpStr.indexOf("%26");
					while (pos > -1) {
						String sPreString = String.copyValueOf(tmpStr.toCharArray(), 0, pos);
						tmpStr = sPreString + '&' + tmpStr.substring(pos + 3);
						pos = tmpStr.indexOf("%26");
					}
				}
				// check for hexadecimal ASCII escape code within Data String
				if (tmpStr.indexOf("%20") > -1) {

					int pos = tmpStr.indexOf("%20");
					while (pos > -1) {
						String sPreString = String.copyValueOf(tmpStr.toCharArray(), 0, pos);
						tmpStr = sPreString + ' ' + tmpStr.substring(pos + 3);
						pos = tmpStr.indexOf("%20");
					}
				}
				varList.append(tmpStr.substring(2));
				if (tmpStr.indexOf("=") < 0) {
					varList.append("=");
				}
				varList.append("\r\n");
			}
			// foreign client function parms as DFC_var-fullvarname
			if (tmpStr.startsWith("DFC_")) {
				varList.append(tmpStr.substring(4));
				if (tmpStr.indexOf("=") < 0) {
					varList.append("=");
				}
				varList.append("\r\n");
			}
		}

		// write the variable list to the temp file
		if (varList.length() > 0) {
			varList.append("VAR_ENDE**");

			String tmpStr = varList.toString().replace('+', ' ');

			PrintWriter tmpFile = null;
			try {
				tmpFile = new PrintWriter(new BufferedOutputStream(new FileOutputStream(tmpFn)));
				tmpFile.print(tmpStr);
			} catch (IOException e) {
				Terminate("docCmsComDoc: Error writing temporary data file " + tmpFn + " for thread " + uniqueID + ".\n" + e.toString(), true);
				// Returns false after Terminate(), the same result as when no data parameters were
				// found.
				return false;
			} finally {
				if (null != tmpFile) {
					tmpFile.close();
				}
			}
		}

		if (varList.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

}
