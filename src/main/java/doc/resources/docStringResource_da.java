/*
 * Holds the Danish texts of the message catalogue as a ListResourceBundle;
 * ResourceBundle.getBundle picks this class for a Danish locale through the _da suffix of its
 * name, and the base class then asks getContents for the key and text pairs.
 */
package doc.resources;

import java.util.ListResourceBundle;

/**
 *
 * Danish messages of the Document Connect Servlet (docCmsServlet).
 *
 */

public class docStringResource_da extends ListResourceBundle {

	private static final Object[][] contents = {
		{"DOC0001E", "Initialiseringen af Document Connect Servlet (docCmsServlet) mislykkedes."},
		{"DOC0002E", "Kommandoen \"C_docCmsNumber\" mangler eller er højere end antallet af registrerede docCms."},
		{"DOC0003E", "Kommandoen \"C_docCmsNumber\" findes, men dens værdi kunne ikke læses."},
		{"DOC0004E", "Kommunikationen med docCms mislykkedes."},
		{"DOC0005E", "docCms rapporterede en fejl."},
		{"DOC0006E", "Svaret fra docCms indeholder ingen \"UrlToLoad\"."},
		{"DOC0007E", "Der er ingen docCms registreret for værten i kommandoen \"C_DocLocation\"."},
		{"DOC0008E", "Kommandoen \"C_CallMode\" mangler i forespørgslen."},
		{"DOC0011E", "Kontrollen for en dobbelt forespørgsel mislykkedes."},
		{"DOC0022E", "Forespørgslen kunne ikke læses."},
		{"DOC0001I", "Statistik for Document Connect Servlet"},
		{"DOC0002I", "Document Connect Servlet (docCmsServlet)"},
		{"DOC0003I", "Aktive tråde (maksimum)"},
		{"DOC0004I", "Forespørgsler"},
		{"DOC0005I", "Registrerede docCms"},
		{"DOC0006I", "Vært"},
		{"DOC0007I", "Port"},
		{"DOC0008I", "Aktive tråde (maksimum)"},
		{"DOC0009I", "Forespørgsler"},
		{"DOC0010I", "Arbejdsbelastning"},
		{"DOC0011I", "Svar fra docCms"},
		{"DOC0012I", "Forespørgsel"},
		{"DOC0014I", "Systemmeddelelse"},
		{"DOC0015I", "Kontakt venligst din systemadministrator"},
		{"DOC0016I", "og se systemets fejlmeddelelse nedenfor for detaljer."},
		{"DOC0017I", "og se forespørgslen nedenfor for detaljer."},
		{"DOC0018I", "Versionsoplysninger"},
		{"DOC0019I", "Document Connect Servlet version"},
		{"DOC0020I", "Copyright (c) Document Connect. Alle rettigheder forbeholdes."},
	};

	/**
	 * ListResourceBundle calls this to fill its own lookup table, getting the static array built
	 * at class load.
	 */
	protected Object[][] getContents() {
		return contents;
	}
}
