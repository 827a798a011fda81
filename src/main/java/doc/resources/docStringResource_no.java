/*
 * Provides the Norwegian texts of the message catalogue as a ListResourceBundle;
 * ResourceBundle.getBundle selects this class for a locale with the language code no through its
 * _no suffix, and the base class gets the pairs from getContents.
 */
package doc.resources;

import java.util.ListResourceBundle;

/**
 *
 * Norwegian messages of the Document Connect Servlet (docCmsServlet).
 *
 */

public class docStringResource_no extends ListResourceBundle {

	private static final Object[][] contents = {
		{"DOC0001E", "Initialiseringen av Document Connect Servlet (docCmsServlet) mislyktes."},
		{"DOC0002E", "Kommandoen \"C_docCmsNumber\" mangler eller er høyere enn antall registrerte docCms."},
		{"DOC0003E", "Kommandoen \"C_docCmsNumber\" finnes, men verdien kunne ikke leses."},
		{"DOC0004E", "Kommunikasjonen med docCms mislyktes."},
		{"DOC0005E", "docCms rapporterte en feil."},
		{"DOC0006E", "Svaret fra docCms inneholder ingen \"UrlToLoad\"."},
		{"DOC0007E", "Ingen docCms er registrert for verten i kommandoen \"C_DocLocation\"."},
		{"DOC0008E", "Kommandoen \"C_CallMode\" mangler i forespørselen."},
		{"DOC0011E", "Kontrollen av en dobbel forespørsel mislyktes."},
		{"DOC0022E", "Forespørselen kunne ikke leses."},
		{"DOC0001I", "Statistikk for Document Connect Servlet"},
		{"DOC0002I", "Document Connect Servlet (docCmsServlet)"},
		{"DOC0003I", "Aktive tråder (maksimum)"},
		{"DOC0004I", "Forespørsler"},
		{"DOC0005I", "Registrerte docCms"},
		{"DOC0006I", "Vert"},
		{"DOC0007I", "Port"},
		{"DOC0008I", "Aktive tråder (maksimum)"},
		{"DOC0009I", "Forespørsler"},
		{"DOC0010I", "Arbeidsbelastning"},
		{"DOC0011I", "Svar fra docCms"},
		{"DOC0012I", "Forespørsel"},
		{"DOC0014I", "Systemmelding"},
		{"DOC0015I", "Vennligst informer systemadministratoren din"},
		{"DOC0016I", "og se systemfeilmeldingen nedenfor for detaljer."},
		{"DOC0017I", "og se forespørselen nedenfor for detaljer."},
		{"DOC0018I", "Versjonsinformasjon"},
		{"DOC0019I", "Document Connect Servlet versjon"},
		{"DOC0020I", "Copyright (c) Document Connect. Alle rettigheter reservert."},
	};

	/**
	 * Called by ListResourceBundle to fill its key table when a key is first looked up, returning
	 * the shared static array.
	 */
	protected Object[][] getContents() {
		return contents;
	}
}
