package renvenor.webfw.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvenor.webfw.controller.multipart.Multipart;

/******************************************************************
 * Servlet controller for web applications.
 *
 * This servlet is configured using the usual servlet mechanism:
 * the file 'WEB-INF/web.xml' describes the servlet and its path.
 * In particular, the parameter 'config' mentions the path of the
 * configuration file for the controller.
 *
 * For example:
 *
 *      <servlet>
 *          <servlet-name>controller</servlet-name>
 *          <servlet-class>renvenor.webfw.controller.ControllerServlet
 *          </servlet-class>
 *          <init-param>
 *              <param-name>config</param-name>
 *              <param-value>/WEB-INF/controller-config.xml</param-value>
 *          </init-param>
 *      </servlet>
 *
 *      <servlet-mapping>
 *          <servlet-name>controller</servlet-name>
 *          <url-pattern>*.do</url-pattern>
 *      </servlet-mapping>
 *
 * This configuration defines a servlet 'controller' using the
 * URL "*.do" (for example, "index.do")
 * and using the XML configuration file
 * "/WEB-INF/controller-config.xml".
 *
 * @see renvenor.webfw.controller.Controller
 */
public class ControllerServlet extends HttpServlet {

    /** Loader for the controller configuration; see init() method. */
    protected ControllerFile controller_loader;

    /**************************************************************
     * initialization routine.
     */
    public void init() throws ServletException {
        // The value is a resource path inside the application, for example
        // "/WEB-INF/controller-config.xml".
        String config = getInitParameter("config");
        if (config == null) {
            throw new ServletException(
                    "Controller parameter 'config' not defined.");
        }
        controller_loader =
                new ControllerFile(config, getServletContext());
        // The configuration is loaded once here, so a broken file makes servlet initialization
        // fail instead of the first request.
        controller_loader.get();
    }

    /**************************************************************
     * Servlet closing routine.
     */
    public void destroy() {
        controller_loader.controller.destroy();
    }

    /**************************************************************
     * Called when a GET request is received.
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws IOException, ServletException {
        // get() runs synchro() on every request, so the Controller can be rebuilt between
        // requests. It is not cached in this servlet.
        controller_loader.get().process(request, response);
    }

    /**************************************************************
     * Called when a POST request is received.
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
            throws IOException, ServletException {
        // If this is a 'multipart' request, create a wrapper
        // on the 'request'.
        if (Multipart.isMultipartContent(request)) {
            // Commands and views receive the wrapper instead of the raw request from this point
            // on.
            request = Multipart.newServletRequestWrapper(request);
        }
        // POST goes through the same lookup and dispatch as GET once the request is wrapped.
        controller_loader.get().process(request, response);
    }
}
