/*
 * Checks the servlet's pages against docCms servers from docCmsTestServers. Most tests start their
 * own servlet with an ini string that varies one setting. A few play the docCms with a bare
 * ServerSocket, so the test decides when and what the docCms answers. Pages are read as text and
 * matched on error codes, reload URLs or statistics markup. The shared servlet in url talks to the
 * shared docCms.
 */
package doc.cms;

import static doc.cms.docCmsTestServers.*;
import static org.junit.Assert.*;

import doc.util.docTools;
import doc.util.docVersionInfo;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 *
 * The pages of the docCmsServlet, its settings and its error pages, with the
 * servlet in an embedded Jetty and docCms servers on real sockets.
 *
 */

public class docCmsServletTest {

	private static String url = null;

	@BeforeClass
	public static void start() throws Exception {
		url = startServlet(docCmsIni(docCmsPort()));
	}

	@Test
	public void noIniFileShowsInitError() throws Exception {
		// startServlet(null) writes no ini file, so INIFILE names a file that does not exist, and
		// any page is expected to carry DOC0001E.
		String page = get(startServlet(null) + "?version&C_CallMode=Info");
		assertTrue(page, page.contains("Error DOC0001E:"));
	}

	@Test
	public void versionPage() throws Exception {
		String page = get(url + "?version&C_CallMode=Info");
		assertTrue(page, page.contains("Document Connect Servlet version " + docVersionInfo.getVersion()));
	}

	@Test
	public void statisticsCountRequestsPerDocCms() throws Exception {
		// A fresh servlet starts its counters at zero. One First and one Print then give Requests:
		// 2, with at most one active thread and none left once both are answered. The first
		// assertion finds the totals, the second the same figures under this docCms's port.
		String servlet = startServlet(docCmsIni(docCmsPort()));
		get(servlet + "?C_CallMode=First&C_Template=stat");
		get(servlet + "?C_CallMode=Print&C_DocLocation=http://localhost/docs/stat.doc");
		String page = get(servlet + "?servletstatistic&C_CallMode=Info");
		assertTrue(page, page.contains("Active threads (maximum): 0 (1)<BR>Requests: 2<BR><CENTER>"));
		assertTrue(page, page.contains("Port: " + docCmsPort() + "<BR>Active threads (maximum): 0 (1)<BR>Requests: 2<BR>"));
	}

	@Test
	public void languageChoosesBundleOrDefault() throws Exception {
		// de picks the German bundle, and an unknown code such as xx falls back to English.
		String page = get(url + "?version&C_CallMode=Info&C_Language=de");
		assertTrue(page, page.contains("Versionsinformation"));
		page = get(url + "?version&C_CallMode=Info&C_Language=xx");
		assertTrue(page, page.contains("Version information"));
	}

	@Test
	public void languageStaysWithItsRequest() throws Exception {
		ServerSocket docCms = new ServerSocket(0);
		String servlet = startServlet(docCmsIni(docCms.getLocalPort()));
		// The German First request waits in its own thread for the docCms answer. The English Info
		// request made meanwhile must still come out in English, so one request's language must
		// not leak into another. The ERROR line written afterwards must then produce the German
		// error text.
		CompletableFuture<String> german = CompletableFuture.supplyAsync(() -> {
			try {
				return get(servlet + "?C_CallMode=First&C_Template=t&C_Language=de");
			} catch (Exception e) {
				return e.toString();
			}
		});
		Socket s = docCms.accept();
		// an English request while the German one waits for its docCms
		assertTrue(get(servlet + "?version&C_CallMode=Info&C_Language=en").contains("Version information"));
		new docTools().ReadLine(s);
		new docTools().WriteLine(s, "ERROR docCms: failed");
		s.close();
		docCms.close();
		String page = german.get();
		assertTrue(page, page.contains("Der docCms hat einen Fehler gemeldet."));
	}

	@Test
	public void cookieFillsDfcArgument() throws Exception {
		String servlet = startServlet("Cookies=on\n" + docCmsIni(docCmsPort()));
		// With Cookies=on, the DFC_user parameter has no value of its own and takes it from the
		// cookie of the same name.
		String page = request(servlet + "?C_CallMode=First&C_Template=letter&DFC_user", "user=Bob", null);
		assertTrue(dataFile(uniqueID(urlToLoad(page))).contains("user=Bob\r\n"));
	}

	@Test
	public void postFormReachesDocCmsDecoded() throws Exception {
		// The POST body is form-encoded. + and %21 and %25 must be decoded before the data file is
		// written, arriving as a space, ! and %.
		String page = request(url, null, "C_CallMode=First&C_Template=letter&D_name=John+Smith%21&D_rate=100%25");
		String data = dataFile(uniqueID(urlToLoad(page)));
		assertTrue(data, data.contains("name=John Smith!\r\n") && data.contains("rate=100%\r\n"));

		// the line to the docCms begins with the form's commands
		ServerSocket docCms = new ServerSocket(0);
		String servlet = startServlet(docCmsIni(docCms.getLocalPort()));
		CompletableFuture<String> post = CompletableFuture.supplyAsync(() -> {
			try {
				return request(servlet, null, "C_CallMode=First&C_Template=t");
			} catch (Exception e) {
				return e.toString();
			}
		});
		Socket s = docCms.accept();
		String line = new docTools().ReadLine(s);
		s.close();
		docCms.close();
		post.get();
		// Only the start of the line is fixed: the form's fields in their order, followed by '&'
		// and whatever the servlet adds.
		assertTrue(line, line.startsWith("C_CallMode=First&C_Template=t&"));
	}

	@Test
	public void workloadSpreadsFirstRequests() throws Exception {
		// Two docCms servers get workloads 70 and 30. The first request forces number 1 through
		// C_docCmsNumber, and the nine after it are balanced. The totals of 7 on docCms0 and 3 on
		// docCms1 include that forced request.
		String servlet = startServlet("NumberOfCmsServers=2\n"
				+ "DocCmsHostName_0=localhost\nDocCmsPort_0=" + docCmsPort() + "\nDocCmsWorkload_0=70\n"
				+ "DocCmsHostName_1=localhost\nDocCmsPort_1=" + startDocCms(1, 100) + "\nDocCmsWorkload_1=30\n");
		// a given docCms number is used from the first request on
		String load = urlToLoad(get(servlet + "?C_CallMode=First&C_Template=w&C_docCmsNumber=1"));
		assertTrue(load, load.contains("/doccms1tdb"));
		for (int i = 0; i < 9; i++) {
			get(servlet + "?C_CallMode=First&C_Template=w");
		}
		// The regex pairs each server number with its request count, in the order the statistics
		// page lists them.
		Matcher m = Pattern.compile("docCms(\\d)</FONT>.*?Requests: (\\d+)").matcher(get(servlet + "?servletstatistic&C_CallMode=Info"));
		assertTrue(m.find() && m.group(1).equals("0") && m.group(2).equals("7"));
		assertTrue(m.find() && m.group(1).equals("1") && m.group(2).equals("3"));
		// a docCms number past the registered ones goes to workload balancing
		assertNotNull(urlToLoad(get(servlet + "?C_CallMode=First&C_Template=w&C_docCmsNumber=2")));
	}

	@Test
	public void traceWritesLogFile() throws Exception {
		// A fresh subdirectory for each run keeps older logs out of the check. Trace=on makes the
		// servlet write docCmsServlet.log into DataDirectory.
		File dir = new File(dataDir, "trace" + System.nanoTime());
		dir.mkdirs();
		String servlet = startServlet("Trace=on\nDataDirectory=" + dir.getPath() + "\n" + docCmsIni(docCmsPort()));
		get(servlet + "?version&C_CallMode=Info");
		String log = new String(Files.readAllBytes(new File(dir, "docCmsServlet.log").toPath()), "UTF-8");
		assertTrue(log, log.contains("docCmsServlet started.") && log.contains("New request received: version&C_CallMode=Info"));
	}

	@Test
	public void errorPages() throws Exception {
		// the very first request after the start
		assertTrue(get(startServlet(docCmsIni(docCmsPort())) + "?D_name=x").contains("Error DOC0008E:"));
		// A non-numeric docCms number gives DOC0003E. Number 1, when only docCms0 is registered,
		// gives DOC0002E. First without C_Template gives DOC0005E.
		assertTrue(get(url + "?C_CallMode=Continue&C_docCmsNumber=abc").contains("Error DOC0003E:"));
		assertTrue(get(url + "?C_CallMode=Continue&C_docCmsNumber=1&C_UniqueID=X").contains("Error DOC0002E:"));
		assertTrue(get(url + "?C_CallMode=First").contains("Error DOC0005E:"));
		// the spellcheck answer is URL-encoded, the servlet finds no UrlToLoad in it
		assertTrue(get(url + "?C_CallMode=Spellcheck&C_docCmsNumber=0").contains("Error DOC0006E"));
		// A document location on a host with no registered docCms gives DOC0007E.
		String page = get(url + "?C_CallMode=Print&C_DocLocation=http://otherhost/a.doc");
		assertTrue(page, page.contains("Error DOC0007E:"));
		// a double click gets the same error page
		assertEquals(page, get(url + "?C_CallMode=Print&C_DocLocation=http://otherhost/a.doc"));

		// Binding port 0 and closing it leaves a port nobody listens on. With ConnectRetry=0, the
		// first failed connection yields DOC0004E.
		ServerSocket probe = new ServerSocket(0);
		int closedPort = probe.getLocalPort();
		probe.close();
		String servlet = startServlet("ConnectRetry=0\n" + docCmsIni(closedPort));
		assertTrue(get(servlet + "?C_CallMode=First&C_Template=t").contains("Error DOC0004E:"));
	}
}
