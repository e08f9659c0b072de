/*
 * Keeps a servlet context in a package-private field for code in this package.
 */
package renvenor.webfw.view.http;

import javax.servlet.ServletContext;

class ServletContextHelper {
	ServletContext wrapped;
	ServletContextHelper(ServletContext wrapped) {
		this.wrapped = wrapped;
	}
}
