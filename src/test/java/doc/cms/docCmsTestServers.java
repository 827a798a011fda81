package doc.cms;

import doc.util.docTools;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 *
 * Starts docCms servers and the docCmsServlet in an embedded Jetty for the
 * tests, and talks to them as a browser or a docCms client does.
 *
 */

public class docCmsTestServers {

	static final File dataDir = new File("target/docCmsData");
	/**
	 * 0 means the shared server is not started yet.
	 */
	private static int sharedPort = 0;

	// the docCms server shared by the tests
	static synchronized int docCmsPort() throws Exception {
		if (sharedPort == 0) {
			sharedPort = startDocCms(0, 100);
		}
		return sharedPort;
	}

	// starts a docCms server on a free port and returns the port
	static synchronized int startDocCms(int serverNumber, int maxUsers) throws Exception {
		dataDir.mkdirs();
		// The probe only finds a free port. It is closed so that docCms can bind it.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		Thread server = new Thread(() -> {
			try {
				docCms.main(new String[] {"" + serverNumber, "" + port, dataDir.getPath(), "" + maxUsers});
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Daemon, so the JVM can end while docCms.main still runs.
		server.setDaemon(true);
		server.start();
		// Up to 100 tries 50 ms apart, about five seconds, until the server accepts.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("localhost", port).close();
				return port;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
		throw new Exception("docCms server did not start at port " + port);
	}

	// ini lines that register the docCms server at the port
	static String docCmsIni(int port) {
		return "NumberOfCmsServers=1\nDocCmsHostName_0=localhost\nDocCmsPort_0=" + port + "\nDocCmsWorkload_0=100\n";
	}

	// starts the servlet with the ini file (none if null) and returns its URL
	static String startServlet(String ini) throws Exception {
		dataDir.mkdirs();
		// The nanoTime keeps every servlet on its own ini file. With a null ini no file is
		// written, so the servlet finds none.
		File iniFile = new File(dataDir, "docCmsServlet" + System.nanoTime() + ".ini");
		if (ini != null) {
			Files.write(iniFile.toPath(), ini.getBytes("UTF-8"));
		}
		// Port 0 lets Jetty choose a free port, which is read back from the connector.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet("docCmsServlet", "/docCmsServlet").setInitParameter("INIFILE", iniFile.getPath());
		server.setHandler(context);
		server.start();
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/docCmsServlet";
	}

	// a GET request, with a cookie header or a urlencoded POST form if given
	static String request(String url, String cookie, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// A docCms that never answers fails the test after 10 s instead of blocking it.
		con.setReadTimeout(10000);
		if (cookie != null) {
			con.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// ISO-8859-1 maps each byte to one char, so no byte of the page is lost.
		return new String(con.getInputStream().readAllBytes(), "ISO-8859-1");
	}

	static String get(String url) throws Exception {
		return request(url, null, null);
	}

	// the URL that a reload page loads, null for another page
	static String urlToLoad(String page) {
		// Only the first "location = " or "window.open(" URL is taken.
		Matcher m = Pattern.compile("(location = |window.open\\()\"([^\"]*)\"").matcher(page);
		return m.find() ? m.group(2) : null;
	}

	// the unique ID in a URL of the kernel: .../<id>/step<n>
	static String uniqueID(String url) {
		String[] parts = url.split("/");
		// For ".../invoice/ab12/step1" the second last part is "ab12".
		return parts[parts.length - 2];
	}

	static String dataFile(String id) throws Exception {
		// The docCms writes the data file as <id>.tmp into the dataDir given to it in startDocCms.
		return new String(Files.readAllBytes(new File(dataDir, id + ".tmp").toPath()), "UTF-8");
	}

	// one line to a docCms server and its answer
	static String send(int port, String line) throws Exception {
		docTools Util = new docTools();
		Socket s = new Socket("localhost", port);
		Util.WriteLine(s, line);
		String answer = Util.ReadLine(s);
		s.close();
		return answer;
	}
}
