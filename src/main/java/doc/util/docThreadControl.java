package doc.util;

import java.net.Socket;
import java.util.Hashtable;

/**
 *
 * Global thread control of a docCms server: one entry per unique ID with
 * the thread object, the client socket, the temporary database name, the
 * input line and the temporary data file name of a request, and the flags
 * suspended and aborted.
 *
 */

public class docThreadControl {

	private int serverNumber = 0;
	private int maxUsers = 0;
	private long lastID = 0;
	private boolean[] tempDbUsed = null;
	private Hashtable entries = new Hashtable();

	private class docThreadEntry {
		Thread threadObj = null;
		Socket clientSocket = null;
		String tempDbName = null;
		String inputLine = null;
		String tempDataFilename = null;
		boolean suspended = false;
		boolean aborted = false;
	}


	private docThreadEntry getEntry(String id) {
		return (docThreadEntry) entries.get(id);
	}


	/**
	 *@param  number    number of the server instance
	 *@param  maxUsers  maximum number of concurrent threads
	 */
	public docThreadControl(int number, int maxUsers) {
		serverNumber = number;
		this.maxUsers = maxUsers;
		tempDbUsed = new boolean[maxUsers];
	}


	/**
	 *  Adds an entry under a new unique ID.
	 *
	 *@return    the unique ID, null if the maximum number of users is reached
	 */
	public synchronized String enroll(String id, Thread threadObj, Socket socket, String tempDbName,
			String inputLine, String tempDataFilename) {
		if (entries.size() >= maxUsers) {
			return null;
		}
		lastID++;
		String uniqueID = Long.toHexString(System.currentTimeMillis()).toUpperCase() + "X" + lastID;
		entries.put(uniqueID, new docThreadEntry());
		update(uniqueID, threadObj, socket, tempDbName, inputLine, tempDataFilename);
		return uniqueID;
	}


	// stores the values that are not null
	public synchronized void update(String id, Thread threadObj, Socket socket, String tempDbName,
			String inputLine, String tempDataFilename) {
		docThreadEntry entry = getEntry(id);
		if (entry == null) {
			return;
		}
		if (threadObj != null) {
			entry.threadObj = threadObj;
		}
		if (socket != null) {
			entry.clientSocket = socket;
		}
		if (tempDbName != null) {
			entry.tempDbName = tempDbName;
		}
		if (inputLine != null) {
			entry.inputLine = inputLine;
		}
		if (tempDataFilename != null) {
			entry.tempDataFilename = tempDataFilename;
		}
	}


	public synchronized Thread getThreadObj(String id) {
		docThreadEntry entry = getEntry(id);
		return entry == null ? null : entry.threadObj;
	}


	public synchronized Socket getClientSocket(String id) {
		docThreadEntry entry = getEntry(id);
		return entry == null ? null : entry.clientSocket;
	}


	public synchronized String getInputLine(String id) {
		docThreadEntry entry = getEntry(id);
		return entry == null ? null : entry.inputLine;
	}


	public synchronized String getTempDataFilename(String id) {
		docThreadEntry entry = getEntry(id);
		return entry == null ? null : entry.tempDataFilename;
	}


	public synchronized String getTempDbName(String id) {
		docThreadEntry entry = getEntry(id);
		return entry == null ? null : entry.tempDbName;
	}


	public synchronized boolean search(String id) {
		return entries.containsKey(id);
	}


	public synchronized boolean isSuspended(String id) {
		docThreadEntry entry = getEntry(id);
		return entry != null && entry.suspended;
	}


	public synchronized boolean isAborted(String id) {
		docThreadEntry entry = getEntry(id);
		return entry != null && entry.aborted;
	}


	// the methods below return the given id on success, null otherwise
	public synchronized String suspend(String id) {
		docThreadEntry entry = getEntry(id);
		if (entry == null) {
			return null;
		}
		entry.suspended = true;
		return id;
	}


	public synchronized String resume(String id) {
		docThreadEntry entry = getEntry(id);
		if (entry == null || !entry.suspended) {
			return null;
		}
		entry.suspended = false;
		return id;
	}


	public synchronized String delete(String id) {
		return entries.remove(id) == null ? null : id;
	}


	// a suspended thread waiting for its entry wakes up and ends
	public synchronized void abort(String id) {
		docThreadEntry entry = getEntry(id);
		if (entry != null) {
			entry.aborted = true;
			entry.suspended = false;
		}
	}


	// //////////////////////////////////////////
	//
	//    temporary databases: doccms<serverNumber>tdb<k>, k below maxUsers
	//
	public synchronized String getTempDB(String id) {
		docThreadEntry entry = getEntry(id);
		if (entry == null) {
			return null;
		}
		for (int k = 0; k < maxUsers; k++) {
			if (!tempDbUsed[k]) {
				tempDbUsed[k] = true;
				entry.tempDbName = "doccms" + serverNumber + "tdb" + k;
				return entry.tempDbName;
			}
		}
		return null;
	}


	public synchronized void freeDBnr(int k) {
		tempDbUsed[k] = false;
	}
}
