package doc.cms;

import doc.util.docConsoleOutput;
import doc.util.docThreadControl;
import doc.util.docTools;

import java.net.Socket;

/**
 *
 * ThreadClass to print or preview a document: the input line is passed
 * once to the kernel and its answer is written to the client socket.
 *
 */

public class docCmsPrint extends Thread {

	private docConsoleOutput cout = null;
	private docThreadControl ThreadControl = null;
	private docTools Util = new docTools();
	private Socket clientSocket = null;
	private String uniqueID = null;
	private String inputLine = null;


	/**
	 *@param  id       unique ID of the enrollment in the thread control
	 *@param  line     input line read from the client socket
	 *@param  socket   socket connection to the client
	 *@param  control  global thread control
	 *@param  cout     console output for trace messages
	 *@param  dataDir  directory for temporary data files
	 */
	public docCmsPrint(String id, String line, Socket socket, docThreadControl control,
			docConsoleOutput cout, String dataDir) {
		uniqueID = id;
		inputLine = line;
		clientSocket = socket;
		ThreadControl = control;
		this.cout = cout;
		// The thread starts here, so every field that run() reads must be assigned above this
		// call.
		start();
	}

	public void run() {
		StringBuffer sbRetMsg = new StringBuffer("");
		String outLine = null;
		try {
			docCmsCKernel CKernel = new docCmsCKernel();
			cout.trace("docCmsPrint: Thread " + uniqueID + " sending to kernel:\n" + inputLine);
			CKernel.Run(inputLine, sbRetMsg);
			cout.trace("docCmsPrint: Thread " + uniqueID + " answer from kernel:\n" + sbRetMsg);
			// Any "error" in the answer, in any case, counts as a failure, so an "ErrorCode=..."
			// word alone is enough.
			if (sbRetMsg.toString().toLowerCase().indexOf("error") >= 0) {
				outLine = "ERROR docCmsPrint: Error, thread " + uniqueID + " ended with a composition error. " + sbRetMsg;
			} else {
				outLine = "OK docCmsPrint: " + sbRetMsg;
			}
		} catch (Throwable e) {
			// Throwable, not Exception, so that a link error from the native library still sends
			// the client one answer line.
			outLine = "ERROR docCmsPrint: Error, native library docJGate could not be loaded for thread " + uniqueID + " (" + e.toString() + "). Aborting ...";
		}

		cout.trace(outLine);
		// Writing and closing are kept apart, so the socket is closed even when the write fails.
		try {
			Util.WriteLine(clientSocket, outLine);
		} catch (Exception e) {
			cout.trace("docCmsPrint: Socket connection to calling instance is already closed.");
		} finally {
			try {
				Util.CloseSocket(clientSocket);
			} catch (Exception e) {
				// nothing left to release
			}
		}
		// remove the enrollment from thread control
		if (ThreadControl.delete(uniqueID) != uniqueID) {
			cout.trace("docCmsPrint: Error deleting enrollment in thread storage.");
		}
	}
}
