/*
 * Keeps a session in a package-private field for code in this package.
 */
package renvenor.webfw.view.http;

import javax.servlet.http.HttpSession;

class SessionHelper {
	HttpSession wrapped;
	SessionHelper(HttpSession wrapped) {
		this.wrapped = wrapped;
	}
}
