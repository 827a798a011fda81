/*
 * Carries the Spanish texts of the message catalogue as a ListResourceBundle;
 * ResourceBundle.getBundle chooses it for a Spanish locale through the _es name suffix, and the
 * base class collects the key and text pairs via getContents.
 */
package doc.resources;

import java.util.ListResourceBundle;

/**
 *
 * Spanish messages of the Document Connect Servlet (docCmsServlet).
 *
 */

public class docStringResource_es extends ListResourceBundle {

	private static final Object[][] contents = {
		{"DOC0001E", "La inicialización del Document Connect Servlet (docCmsServlet) ha fallado."},
		{"DOC0002E", "Falta el comando \"C_docCmsNumber\" o es mayor que el número de docCms registrados."},
		{"DOC0003E", "El comando \"C_docCmsNumber\" está presente, pero no se pudo leer su valor."},
		{"DOC0004E", "La comunicación con el docCms ha fallado."},
		{"DOC0005E", "El docCms ha informado de un error."},
		{"DOC0006E", "La respuesta del docCms no contiene \"UrlToLoad\"."},
		{"DOC0007E", "No hay ningún docCms registrado para el host del comando \"C_DocLocation\"."},
		{"DOC0008E", "Falta el comando \"C_CallMode\" en la petición."},
		{"DOC0011E", "La comprobación de una petición doble ha fallado."},
		{"DOC0022E", "No se pudo leer la petición."},
		{"DOC0001I", "Estadísticas del Document Connect Servlet"},
		{"DOC0002I", "Document Connect Servlet (docCmsServlet)"},
		{"DOC0003I", "Hilos activos (máximo)"},
		{"DOC0004I", "Peticiones"},
		{"DOC0005I", "docCms registrados"},
		{"DOC0006I", "Host"},
		{"DOC0007I", "Puerto"},
		{"DOC0008I", "Hilos activos (máximo)"},
		{"DOC0009I", "Peticiones"},
		{"DOC0010I", "Carga de trabajo"},
		{"DOC0011I", "Respuesta del docCms"},
		{"DOC0012I", "Petición"},
		{"DOC0014I", "Mensaje del sistema"},
		{"DOC0015I", "Por favor, informe a su administrador del sistema"},
		{"DOC0016I", "y consulte el mensaje de error del sistema más abajo para más detalles."},
		{"DOC0017I", "y consulte la petición más abajo para más detalles."},
		{"DOC0018I", "Información de versión"},
		{"DOC0019I", "Versión del Document Connect Servlet"},
		{"DOC0020I", "Copyright (c) Document Connect. Todos los derechos reservados."},
	};

	/**
	 * ListResourceBundle calls this when the first key is looked up and copies the pairs into its
	 * own table.
	 */
	protected Object[][] getContents() {
		// The same static array is returned on every call, so it is built once when the class
		// loads.
		return contents;
	}
}
