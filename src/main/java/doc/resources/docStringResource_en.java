/*
 * Provides the English texts of the message catalogue as a ListResourceBundle;
 * ResourceBundle.getBundle takes this class for an English locale because of the _en suffix, and
 * the base class fetches the pairs through getContents.
 */
package doc.resources;

import java.util.ListResourceBundle;

/**
 *
 * English messages of the Document Connect Servlet (docCmsServlet).
 *
 */

public class docStringResource_en extends ListResourceBundle {

	private static final Object[][] contents = {
		{"DOC0001E", "The initialization of the Document Connect Servlet (docCmsServlet) failed."},
		{"DOC0002E", "The command \"C_docCmsNumber\" is missing or higher than the number of registered docCms."},
		{"DOC0003E", "The command \"C_docCmsNumber\" is present, but its value could not be read."},
		{"DOC0004E", "The communication with the docCms failed."},
		{"DOC0005E", "The docCms reported an error."},
		{"DOC0006E", "The answer of the docCms contains no \"UrlToLoad\"."},
		{"DOC0007E", "No docCms is registered for the host in the command \"C_DocLocation\"."},
		{"DOC0008E", "The command \"C_CallMode\" is missing in the request."},
		{"DOC0011E", "The check for a double request failed."},
		{"DOC0022E", "The request could not be read."},
		{"DOC0001I", "Document Connect Servlet statistics"},
		{"DOC0002I", "Document Connect Servlet (docCmsServlet)"},
		{"DOC0003I", "Active threads (maximum)"},
		{"DOC0004I", "Requests"},
		{"DOC0005I", "Registered docCms"},
		{"DOC0006I", "Host"},
		{"DOC0007I", "Port"},
		{"DOC0008I", "Active threads (maximum)"},
		{"DOC0009I", "Requests"},
		{"DOC0010I", "Workload"},
		{"DOC0011I", "Answer from docCms"},
		{"DOC0012I", "Request"},
		{"DOC0014I", "System message"},
		{"DOC0015I", "Please inform your system administrator"},
		{"DOC0016I", "and see the system error message below for details."},
		{"DOC0017I", "and see the request below for details."},
		{"DOC0018I", "Version information"},
		{"DOC0019I", "Document Connect Servlet version"},
		{"DOC0020I", "Copyright (c) Document Connect. All rights reserved."},
	};

	/**
	 * Called by ListResourceBundle to build its key table on first lookup, returning the shared
	 * static array rather than a new one.
	 */
	protected Object[][] getContents() {
		return contents;
	}
}
