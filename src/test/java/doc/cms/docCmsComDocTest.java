/*
 * Drives a docCms from outside, in three ways. Most tests send browser requests through the
 * servlet that start() sets up against the shared docCms. They read the reload page with urlToLoad
 * and pick apart the kernel URL. Others write one line straight to a docCms port with send, or
 * hand a socket pair to a docCmsComDoc built on a private docThreadControl. The static url is set
 * once before any test runs. comDoc leaves the client end of its pair in the client field, where
 * the test reads the answer.
 */
package doc.cms;

import static doc.cms.docCmsTestServers.*;
import static org.junit.Assert.*;

import doc.util.docConsoleOutput;
import doc.util.docThreadControl;
import doc.util.docTools;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 *
 * The documents of a docCms server, asked for through the docCmsServlet or
 * straight on the docCms port.
 *
 */

public class docCmsComDocTest {

	private static String url = null;
	private docTools Util = new docTools();
	private Socket client = null;

	@BeforeClass
	public static void start() throws Exception {
		url = startServlet("DoubleClickDelay=5\n" + docCmsIni(docCmsPort()));
	}

	// a new document, the URL of its first page
	private static String first(String template) throws Exception {
		return urlToLoad(get(url + "?C_CallMode=First&C_Template=" + template));
	}

	private static String tempDb(String load) {
		return load.split("/")[3];
	}

	// a docCmsComDoc on the thread control for the line of a new client
	private docCmsComDoc comDoc(docThreadControl control, String dataDirectory, String line) throws Exception {
		// Port 0 lets the system choose a free port, and the listener is closed once its one peer
		// is accepted. The request line is written before the docCmsComDoc is built, so it is
		// already queued on peer when peer is handed over.
		ServerSocket server = new ServerSocket(0);
		client = new Socket("localhost", server.getLocalPort());
		Socket peer = server.accept();
		server.close();
		Util.WriteLine(client, line);
		return new docCmsComDoc(0, peer, control, new docConsoleOutput(), dataDirectory);
	}

	@Test
	public void firstStoresDataAndLoadsKernelUrl() throws Exception {
		// a data value that reads like a command stays data
		String load = urlToLoad(get(url + "?C_CallMode=First&D_note=C_Template=letter&C_Template=invoice&D_name=Smith&D_city=Berlin"));
		// The pattern expects the kernel URL to name temporary database doccms0tdb<k> of server 0,
		// then the template, a word-character ID and step1. The data file <id>.tmp holds one
		// name=value line per D_ argument, each ended by CRLF.
		assertTrue(load, load.matches("http://localhost:\\d+/doccms0tdb\\d+/invoice/\\w+/step1"));
		assertTrue(dataFile(uniqueID(load)).startsWith("note=C_Template=letter\r\nname=Smith\r\ncity=Berlin\r\n"));
	}

	@Test
	public void continueEndsAndBackEndsOnItsUrl() throws Exception {
		String load = first("contract");
		String page = get(url + "?C_CallMode=Continue&C_docCmsNumber=0&C_UniqueID=" + uniqueID(load));
		// Continue is expected to give the same kernel URL again, with step1 replaced by step2.
		assertEquals(load.replace("step1", "step2"), urlToLoad(page));
		// the temporary database was released and is taken again
		assertEquals(tempDb(load), tempDb(first("offer")));

		load = first("letter");
		// Back with a C_UrlToLoad still answers with step2, and the URL passed to Back is what the
		// following Continue loads.
		page = get(url + "?C_CallMode=Back&C_docCmsNumber=0&C_UniqueID=" + uniqueID(load) + "&C_UrlToLoad=http://localhost/master-page");
		assertEquals(load.replace("step1", "step2"), urlToLoad(page));
		page = get(url + "?C_CallMode=Continue&C_docCmsNumber=0&C_UniqueID=" + uniqueID(load));
		assertEquals("http://localhost/master-page", urlToLoad(page));
	}

	@Test
	public void saveNewVersion() throws Exception {
		String load = urlToLoad(get(url + "?C_CallMode=SaveNewVersion&C_DocLocation=http://localhost/docs/save.doc"));
		// With no template, the document location's path takes the template's place in the kernel
		// URL.
		assertTrue(load, load.matches("http://localhost:\\d+/docs/save.doc/\\w+/step1"));
	}

	@Test
	public void printAndPreviewFindServerFromDocLocation() throws Exception {
		String page = get(url + "?C_CallMode=Print&C_DocLocation=http://localhost/docs/print.doc");
		// Print answers with a page that sets location, and Preview with one that calls
		// window.open with window name "Preview". Neither URL has an ID segment before step1.
		assertTrue(page, page.contains("location = \"http://localhost:") && page.contains("/docs/print.doc/step1\""));
		page = get(url + "?C_CallMode=Preview&C_DocLocation=http://localhost/docs/print.doc");
		assertTrue(page, page.contains("window.open(\"http://localhost:") && page.contains("/docs/print.doc/step1\", \"Preview\""));
	}

	@Test
	public void exitReleasesTemporaryDatabase() throws Exception {
		String db = tempDb(first("exit"));
		// Exit names the temporary database directly rather than a unique ID. The next first
		// request receiving the same name shows the database was freed.
		String page = get(url + "?C_CallMode=Exit&C_docCmsNumber=0&C_TempDbName=" + db + "&C_UrlToLoad=http://localhost/done");
		assertEquals("http://localhost/done", urlToLoad(page));
		assertEquals(db, tempDb(first("exit")));
	}

	@Test
	public void spellcheckResumesSameThread() throws Exception {
		String answer = send(docCmsPort(), "C_callmode=spellcheck C_loadServer=localhost C_Word=Haus");
		// Sent straight to the docCms port, a spellcheck without an ID answers SUSPENDED with a
		// URL-encoded text. Decoding it and splitting on C_UniqueID= yields the ID that the
		// follow-up must send. Its answer ends with the step2 URL and that same ID.
		assertTrue(answer, answer.startsWith("SUSPENDED docCmsComDoc: docJGateStatus%3Dtobecontinued+UrlToLoad-http%3A%2F%2Flocalhost%2F"));
		String id = docTools.URLDecode(answer).split("C_UniqueID=")[1];
		answer = docTools.URLDecode(send(docCmsPort(), "C_callmode=spellcheck C_UniqueID=" + id + " C_loadServer=localhost"));
		assertTrue(answer, answer.endsWith("/" + id + "/step2 C_UniqueID=" + id));
	}

	@Test(timeout = 10000)
	public void spellcheckFollowUpOfEndedThreadIsRefused() throws Exception {
		// A private thread control with five users keeps these enrollments apart from the shared
		// server. The timeout bounds the polling loop and the blocking reads.
		docThreadControl control = new docThreadControl(0, 5);
		comDoc(control, dataDir.getPath(), "C_callmode=spellcheck C_loadServer=localhost");
		String id = docTools.URLDecode(Util.ReadLine(client)).split("C_UniqueID=")[1];
		// Polling until the entry is marked suspended makes abort act on a waiting thread, the
		// case under test.
		while (!control.isSuspended(id)) {
			Thread.sleep(10);
		}
		// the aborted thread ends while the follow-up waits for it
		control.abort(id);
		// The second comDoc replaces client, so the next read takes the follow-up's answer.
		comDoc(control, dataDir.getPath(), "C_callmode=spellcheck C_UniqueID=" + id);
		String answer = Util.ReadLine(client);
		assertTrue(answer, answer.startsWith("ERROR docCmsComDoc: Error resuming the suspended thread " + id + "."));
	}

	@Test
	public void firstWithoutDataFileStartsNoThread() throws Exception {
		docThreadControl control = new docThreadControl(0, 5);
		// target/missing serves as a data directory where the .tmp file cannot be written. The
		// docCmsComDoc is expected to answer the error itself and never start, so its state stays
		// NEW.
		docCmsComDoc doc = comDoc(control, "target/missing", "C_callmode=first&C_Template=t&D_name=x");
		assertTrue(Util.ReadLine(client).startsWith("ERROR docCmsComDoc: Error writing temporary data file"));
		assertEquals(Thread.State.NEW, doc.getState());
	}

	@Test
	public void doubleClickGetsFirstAnswer() throws Exception {
		String request = url + "?C_CallMode=Continue&C_docCmsNumber=0&C_UniqueID=" + uniqueID(first("click"));
		String page = get(request);
		// The page is passed as the assertion message so a failure shows what came back instead of
		// a reload page.
		assertNotNull(page, urlToLoad(page));
		// the document has ended, only the stored answer can load a page
		assertEquals(page, get(request));
	}

	@Test
	public void docCmsRejectsBadRequests() throws Exception {
		int port = docCmsPort();
		// These are, in order: an unknown call mode, continue without an ID, first with an ID, and
		// back with an ID that was never enrolled. Only the last answer is matched in full.
		assertTrue(send(port, "C_callmode=draw").startsWith("ERROR docCmsComDoc: Error, call mode not recognized"));
		assertTrue(send(port, "C_callmode=continue").contains("the command \"C_UniqueID\" must be set"));
		assertTrue(send(port, "C_callmode=first C_UniqueID=X1").contains("there must be no uniqueID"));
		assertEquals("ERROR docCmsComDoc: Thread X1 could not be resumed.", send(port, "C_callmode=back C_UniqueID=X1"));
	}

	@Test
	public void maximumNumberOfUsers() throws Exception {
		// Server number 2 allows one user. The first spellcheck stays suspended and keeps its
		// enrollment, so the second finds the table full.
		int port = startDocCms(2, 1);
		assertTrue(send(port, "C_callmode=spellcheck").startsWith("SUSPENDED"));
		assertEquals("ERROR docCmsComDoc: Error, maximum number of concurrent users is reached.", send(port, "C_callmode=spellcheck"));
	}
}
