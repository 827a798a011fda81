/*
 * Gives the French texts of the message catalogue as a ListResourceBundle;
 * ResourceBundle.getBundle picks this class for a French locale by its _fr suffix, and the base
 * class learns the pairs by calling getContents.
 */
package doc.resources;

import java.util.ListResourceBundle;

/**
 *
 * French messages of the Document Connect Servlet (docCmsServlet).
 *
 */

public class docStringResource_fr extends ListResourceBundle {

	private static final Object[][] contents = {
		{"DOC0001E", "L'initialisation du Document Connect Servlet (docCmsServlet) a échoué."},
		{"DOC0002E", "La commande \"C_docCmsNumber\" manque ou dépasse le nombre de docCms enregistrés."},
		{"DOC0003E", "La commande \"C_docCmsNumber\" est présente, mais sa valeur n'a pas pu être lue."},
		{"DOC0004E", "La communication avec le docCms a échoué."},
		{"DOC0005E", "Le docCms a signalé une erreur."},
		{"DOC0006E", "La réponse du docCms ne contient pas de \"UrlToLoad\"."},
		{"DOC0007E", "Aucun docCms n'est enregistré pour l'hôte de la commande \"C_DocLocation\"."},
		{"DOC0008E", "La commande \"C_CallMode\" manque dans la requête."},
		{"DOC0011E", "Le contrôle d'une requête double a échoué."},
		{"DOC0022E", "La requête n'a pas pu être lue."},
		{"DOC0001I", "Statistiques du Document Connect Servlet"},
		{"DOC0002I", "Document Connect Servlet (docCmsServlet)"},
		{"DOC0003I", "Threads actifs (maximum)"},
		{"DOC0004I", "Requêtes"},
		{"DOC0005I", "docCms enregistrés"},
		{"DOC0006I", "Hôte"},
		{"DOC0007I", "Port"},
		{"DOC0008I", "Threads actifs (maximum)"},
		{"DOC0009I", "Requêtes"},
		{"DOC0010I", "Charge de travail"},
		{"DOC0011I", "Réponse du docCms"},
		{"DOC0012I", "Requête"},
		{"DOC0014I", "Message système"},
		{"DOC0015I", "Veuillez informer votre administrateur système"},
		{"DOC0016I", "et consulter le message d'erreur système ci-dessous pour plus de détails."},
		{"DOC0017I", "et consulter la requête ci-dessous pour plus de détails."},
		{"DOC0018I", "Informations de version"},
		{"DOC0019I", "Version du Document Connect Servlet"},
		{"DOC0020I", "Copyright (c) Document Connect. Tous droits réservés."},
	};

	/**
	 * Used by ListResourceBundle on the first lookup to fill its table, returning the static array
	 * built at class load.
	 */
	protected Object[][] getContents() {
		return contents;
	}
}
