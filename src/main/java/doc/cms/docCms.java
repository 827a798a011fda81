package doc.cms;

import doc.util.docConsoleOutput;
import doc.util.docThreadControl;

import java.net.ServerSocket;
import java.net.Socket;

/**
 *
 * The docCms server: listens on its port and hands every connection to a
 * new docCmsComDoc thread.
 *
 */

public class docCms {

	/**
	 *@param  args  serverNumber port dataDirectory maxUsers
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.out.println("Usage: java doc.cms.docCms <serverNumber> <port> <dataDirectory> <maxUsers>");
			return;
		}
		int serverNumber = Integer.parseInt(args[0]);
		int port = Integer.parseInt(args[1]);
		String dataDirectory = args[2];
		docConsoleOutput cout = new docConsoleOutput();
		docThreadControl control = new docThreadControl(serverNumber, Integer.parseInt(args[3]));

		ServerSocket serverSocket = new ServerSocket(port);
		cout.trace("docCms: Server docCms" + serverNumber + " started at port " + port + ", data directory is " + dataDirectory + ".");
		while (true) {
			Socket socket = serverSocket.accept();
			new docCmsComDoc(serverNumber, socket, control, cout, dataDirectory);
		}
	}
}
