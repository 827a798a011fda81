/*
 * Holds the Dutch texts of the message catalogue as a ListResourceBundle; ResourceBundle.getBundle
 * picks this class for a Dutch locale by its _nl suffix, and the base class fetches the key and
 * text pairs via getContents.
 */
package doc.resources;

import java.util.ListResourceBundle;

/**
 *
 * Dutch messages of the Document Connect Servlet (docCmsServlet).
 *
 */

public class docStringResource_nl extends ListResourceBundle {

	private static final Object[][] contents = {
		{"DOC0001E", "De initialisatie van de Document Connect Servlet (docCmsServlet) is mislukt."},
		{"DOC0002E", "Het commando \"C_docCmsNumber\" ontbreekt of is hoger dan het aantal geregistreerde docCms."},
		{"DOC0003E", "Het commando \"C_docCmsNumber\" is aanwezig, maar de waarde kon niet worden gelezen."},
		{"DOC0004E", "De communicatie met de docCms is mislukt."},
		{"DOC0005E", "De docCms heeft een fout gemeld."},
		{"DOC0006E", "Het antwoord van de docCms bevat geen \"UrlToLoad\"."},
		{"DOC0007E", "Er is geen docCms geregistreerd voor de host in het commando \"C_DocLocation\"."},
		{"DOC0008E", "Het commando \"C_CallMode\" ontbreekt in het verzoek."},
		{"DOC0011E", "De controle op een dubbel verzoek is mislukt."},
		{"DOC0022E", "Het verzoek kon niet worden gelezen."},
		{"DOC0001I", "Statistieken van de Document Connect Servlet"},
		{"DOC0002I", "Document Connect Servlet (docCmsServlet)"},
		{"DOC0003I", "Actieve threads (maximum)"},
		{"DOC0004I", "Verzoeken"},
		{"DOC0005I", "Geregistreerde docCms"},
		{"DOC0006I", "Host"},
		{"DOC0007I", "Poort"},
		{"DOC0008I", "Actieve threads (maximum)"},
		{"DOC0009I", "Verzoeken"},
		{"DOC0010I", "Werklast"},
		{"DOC0011I", "Antwoord van docCms"},
		{"DOC0012I", "Verzoek"},
		{"DOC0014I", "Systeembericht"},
		{"DOC0015I", "Informeer a.u.b. uw systeembeheerder"},
		{"DOC0016I", "en zie het systeemfoutbericht hieronder voor details."},
		{"DOC0017I", "en zie het verzoek hieronder voor details."},
		{"DOC0018I", "Versie-informatie"},
		{"DOC0019I", "Document Connect Servlet versie"},
		{"DOC0020I", "Copyright (c) Document Connect. Alle rechten voorbehouden."},
	};

	/**
	 * ListResourceBundle calls this on the first lookup and copies the rows into its own table;
	 * the static array is built once at class load.
	 */
	protected Object[][] getContents() {
		return contents;
	}
}
