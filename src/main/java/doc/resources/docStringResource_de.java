/*
 * Supplies the German texts of the message catalogue as a ListResourceBundle;
 * ResourceBundle.getBundle selects it for a German locale by the _de suffix of the class name, and
 * the base class reads the pairs from getContents.
 */
package doc.resources;

import java.util.ListResourceBundle;

/**
 *
 * German messages of the Document Connect Servlet (docCmsServlet).
 *
 */

public class docStringResource_de extends ListResourceBundle {

	private static final Object[][] contents = {
		{"DOC0001E", "Die Initialisierung des Document Connect Servlet (docCmsServlet) ist fehlgeschlagen."},
		{"DOC0002E", "Der Befehl \"C_docCmsNumber\" fehlt oder ist höher als die Anzahl der registrierten docCms."},
		{"DOC0003E", "Der Befehl \"C_docCmsNumber\" ist vorhanden, aber sein Wert konnte nicht gelesen werden."},
		{"DOC0004E", "Die Kommunikation mit dem docCms ist fehlgeschlagen."},
		{"DOC0005E", "Der docCms hat einen Fehler gemeldet."},
		{"DOC0006E", "Die Antwort des docCms enthält kein \"UrlToLoad\"."},
		{"DOC0007E", "Für den Host im Befehl \"C_DocLocation\" ist kein docCms registriert."},
		{"DOC0008E", "Der Befehl \"C_CallMode\" fehlt in der Anfrage."},
		{"DOC0011E", "Die Prüfung auf eine doppelte Anfrage ist fehlgeschlagen."},
		{"DOC0022E", "Die Anfrage konnte nicht gelesen werden."},
		{"DOC0001I", "Statistik des Document Connect Servlet"},
		{"DOC0002I", "Document Connect Servlet (docCmsServlet)"},
		{"DOC0003I", "Aktive Threads (Maximum)"},
		{"DOC0004I", "Anfragen"},
		{"DOC0005I", "Registrierte docCms"},
		{"DOC0006I", "Host"},
		{"DOC0007I", "Port"},
		{"DOC0008I", "Aktive Threads (Maximum)"},
		{"DOC0009I", "Anfragen"},
		{"DOC0010I", "Auslastung"},
		{"DOC0011I", "Antwort vom docCms"},
		{"DOC0012I", "Anfrage"},
		{"DOC0014I", "Systemmeldung"},
		{"DOC0015I", "Bitte informieren Sie Ihren Systemadministrator"},
		{"DOC0016I", "und beachten Sie die Systemfehlermeldung unten."},
		{"DOC0017I", "und beachten Sie die Anfrage unten."},
		{"DOC0018I", "Versionsinformation"},
		{"DOC0019I", "Document Connect Servlet Version"},
		{"DOC0020I", "Copyright (c) Document Connect. Alle Rechte vorbehalten."},
	};

	/**
	 * Invoked by ListResourceBundle when it first needs a key; it hands back the one static array,
	 * so the rows are built only once per class load.
	 */
	protected Object[][] getContents() {
		return contents;
	}
}
