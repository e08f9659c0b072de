/*
 * Keeps a request in a package-private field for code in this package.
 */
package renvenor.webfw.view.http;

import javax.servlet.http.HttpServletRequest;

class RequestHelper {
	HttpServletRequest wrapped;
	RequestHelper(HttpServletRequest wrapped) {
		this.wrapped = wrapped;
	}
}
