package doc.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 *
 * Tools shared by the docCmsServlet and the docCms server: parsing of
 * command strings and the line protocol on the socket connections.
 *
 */

public class docTools {

	/**
	 *  Finds the keyword where it stands as a word in the source (at its start
	 *  or after a delimiter, and followed by a delimiter) and returns the value
	 *  behind that delimiter up to the next delimiter or the end of the source.
	 *
	 *@param  source      string to parse
	 *@param  keyword     keyword to look for
	 *@param  delimiters  characters that separate keywords and values
	 *@param  ignoreCase  true if the keyword may be written in any case
	 *@return             the value of the keyword, possibly empty
	 *@exception  Exception  if the keyword is not found
	 */
	public String ParseString(String source, String keyword, String delimiters, boolean ignoreCase) throws Exception {
		int iLength = keyword.length();
		for (int i = 0; i + iLength < source.length(); i++) {
			if ((i == 0 || delimiters.indexOf(source.charAt(i - 1)) > -1)
					&& delimiters.indexOf(source.charAt(i + iLength)) > -1
					&& source.regionMatches(ignoreCase, i, keyword, 0, iLength)) {
				int iEnd = i + iLength + 1;
				while (iEnd < source.length() && delimiters.indexOf(source.charAt(iEnd)) < 0) {
					iEnd++;
				}
				return source.substring(i + iLength + 1, iEnd);
			}
		}
		throw new Exception("Keyword \"" + keyword + "\" not found.");
	}


	// //////////////////////////////////////////
	//
	//    read one line from the socket, byte by byte so that
	//    nothing after the line is taken from the connection
	//
	public String ReadLine(Socket socket) throws Exception {
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
		int c = in.read();
		if (c < 0) {
			return null;
		}
		while (c >= 0 && c != '\n') {
			if (c != '\r') {
				baos.write(c);
			}
			c = in.read();
		}
		return baos.toString("UTF-8");
	}


	// //////////////////////////////////////////
	//
	//    write one line to the socket, the socket stays open
	//
	public void WriteLine(Socket socket, String line) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write((line + "\n").getBytes("UTF-8"));
		out.flush();
	}


	public void CloseSocket(Socket socket) throws Exception {
		socket.close();
	}


	// //////////////////////////////////////////
	//
	//    read the whole init file into one string
	//
	public String readInifile(String filename) throws Exception {
		return new String(Files.readAllBytes(Paths.get(filename)), "UTF-8");
	}


	public static String URLDecode(String source) {
		try {
			return URLDecoder.decode(source, "UTF-8");
		} catch (Exception e) {
			// not URL-encoded, keep the string as it is
			return source;
		}
	}


	public static String URLEncode(String source) {
		try {
			return URLEncoder.encode(source, "UTF-8");
		} catch (Exception e) {
			return source;
		}
	}
}
