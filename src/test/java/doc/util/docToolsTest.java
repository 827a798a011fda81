/*
 * Tests ParseString on command lines, and the byte-wise line protocol over a real socket pair.
 */
package doc.util;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class docToolsTest {

	private docTools Util = new docTools();

	@Test
	public void parseStringFindsKeywordAsWord() throws Exception {
		String line = "ErrorCode=525 ERROR docCmsComDoc: failed";
		// With ignoreCase, "error" matches the word ERROR but not the start of ErrorCode, because
		// the next character must be a delimiter. Case-sensitive "errorcode" is not found, and
		// neither is C_CallMode inside C_CallModeX.
		assertEquals("docCmsComDoc:", Util.ParseString(line, "error", "\0\t\r\n=& ", true));
		assertEquals("525", Util.ParseString(line, "ErrorCode", "\0\t\r\n=& ", false));
		assertThrows(Exception.class, () -> Util.ParseString(line, "errorcode", "\0\t\r\n=& ", false));
		assertThrows(Exception.class, () -> Util.ParseString("C_CallModeX=First", "C_CallMode", "\0\t\r\n=& ", true));
	}

	@Test
	public void parseStringSkipsOneDelimiter() throws Exception {
		// Only the one delimiter after the keyword is skipped, here '-'. A keyword directly
		// followed by a newline yields an empty value.
		assertEquals("http://host/x", Util.ParseString("OK UrlToLoad-http://host/x C_UniqueID=1", "urltoload", "\0\t\r\n=-& ", true));
		assertEquals("", Util.ParseString("DataDirectory=\nTrace=on", "DataDirectory", "\0\t\r\n=& ", true));
	}

	@Test
	public void readLineLeavesFollowingLine() throws Exception {
		ServerSocket server = new ServerSocket(0);
		Socket client = new Socket("localhost", server.getLocalPort());
		Socket peer = server.accept();
		Util.WriteLine(client, "C_callmode=first D_name=Müller");
		Util.WriteLine(client, "second");
		// ReadLine stops at the newline, so the second line stays on the stream for the next call.
		// The umlaut survives the UTF-8 round trip.
		assertEquals("C_callmode=first D_name=Müller", Util.ReadLine(peer));
		assertEquals("second", Util.ReadLine(peer));
		server.close();
	}
}
