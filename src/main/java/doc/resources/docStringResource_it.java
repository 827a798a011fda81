/*
 * Offers the Italian texts of the message catalogue as a ListResourceBundle;
 * ResourceBundle.getBundle takes this class for an Italian locale because of the _it suffix, and
 * the base class reads the key and text pairs from getContents.
 */
package doc.resources;

import java.util.ListResourceBundle;

/**
 *
 * Italian messages of the Document Connect Servlet (docCmsServlet).
 *
 */

public class docStringResource_it extends ListResourceBundle {

	private static final Object[][] contents = {
		{"DOC0001E", "L'inizializzazione del Document Connect Servlet (docCmsServlet) non è riuscita."},
		{"DOC0002E", "Il comando \"C_docCmsNumber\" manca o è maggiore del numero di docCms registrati."},
		{"DOC0003E", "Il comando \"C_docCmsNumber\" è presente, ma il suo valore non può essere letto."},
		{"DOC0004E", "La comunicazione con il docCms non è riuscita."},
		{"DOC0005E", "Il docCms ha segnalato un errore."},
		{"DOC0006E", "La risposta del docCms non contiene \"UrlToLoad\"."},
		{"DOC0007E", "Nessun docCms è registrato per l'host del comando \"C_DocLocation\"."},
		{"DOC0008E", "Nella richiesta manca il comando \"C_CallMode\"."},
		{"DOC0011E", "Il controllo di una richiesta doppia non è riuscito."},
		{"DOC0022E", "La richiesta non può essere letta."},
		{"DOC0001I", "Statistiche del Document Connect Servlet"},
		{"DOC0002I", "Document Connect Servlet (docCmsServlet)"},
		{"DOC0003I", "Thread attivi (massimo)"},
		{"DOC0004I", "Richieste"},
		{"DOC0005I", "docCms registrati"},
		{"DOC0006I", "Host"},
		{"DOC0007I", "Porta"},
		{"DOC0008I", "Thread attivi (massimo)"},
		{"DOC0009I", "Richieste"},
		{"DOC0010I", "Carico di lavoro"},
		{"DOC0011I", "Risposta del docCms"},
		{"DOC0012I", "Richiesta"},
		{"DOC0014I", "Messaggio di sistema"},
		{"DOC0015I", "Si prega di informare l'amministratore di sistema"},
		{"DOC0016I", "e di consultare il messaggio di errore di sistema qui sotto per i dettagli."},
		{"DOC0017I", "e di consultare la richiesta qui sotto per i dettagli."},
		{"DOC0018I", "Informazioni sulla versione"},
		{"DOC0019I", "Versione del Document Connect Servlet"},
		{"DOC0020I", "Copyright (c) Document Connect. Tutti i diritti riservati."},
	};

	/**
	 * ListResourceBundle calls this to load its lookup table when a key is first requested.
	 */
	protected Object[][] getContents() {
		// The one static array is handed back each time, built once per class load.
		return contents;
	}
}
