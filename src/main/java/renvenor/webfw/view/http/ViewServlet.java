/*
 * Serves GET and POST by resolving the servlet path to a view page and executing it. init() builds
 * the processor, either the class named by the processor_class init parameter or TreeProcessor,
 * and initialises it with the servlet context. For each request a pooled view context is filled
 * with the servlet context, request, response, helpers and the response writer, the page runs, and
 * the context is always returned to the pool.
 */
package renvenor.webfw.view.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import renvenor.webfw.view.helpers.UtilsHelper;
import renvenor.webfw.view.helpers.XmlHelper;
import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.processor.ViewException;
import renvenor.webfw.view.processor.ViewPage;
import renvenor.webfw.view.processor.ViewProcessor;
import renvenor.webfw.view.processor.ViewReaderException;
import renvenor.webfw.view.runtime.tree.TreeProcessor;

public class ViewServlet extends HttpServlet {

	private ViewProcessor processor;

	public void init() throws ServletException {
		try {
			String class_name = getInitParameter("processor_class");
			if (class_name != null) {
				// The named class must be a ViewProcessor with a public no-argument constructor;
				// any failure becomes a ServletException.
				processor = (ViewProcessor) Class.forName(class_name).newInstance();
			} else {
				processor = new TreeProcessor();
			}
		}
		catch (Exception e) {
			throw new ServletException("Cannot create VIEW processor: "+e.toString(),e);
		}
		try {
			// Runs only after the processor exists, because the creation failure above has already
			// thrown.
			processor.init(getServletContext());
		}
		catch (ViewReaderException e) {
			throw new ServletException("Cannot init VIEW processor: "+e.toString(),e);
		}
	}

	private static String defaultContentType = "text/html";

	protected void process(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String servlet_path = getServletPath(request);
		ViewPage page;
		try {
			page = processor.getViewPage(servlet_path);
		} catch (ViewReaderException e) {
			throw new ServletException("Cannot get view page '"+servlet_path+"': "+e.toString(),e);
		}
		// With renvenor.webfw.view.mode=show, the page's toString() is returned as plain text and
		// the page is not executed.
		String mode = request.getParameter("renvenor.webfw.view.mode");
		// Only the exact value "show" switches modes; any other value, or none, executes the page.
		if (mode != null && mode.equals("show")) {
			response.setContentType("text/plain");
			response.getWriter().println(page.toString());
		} else {
			ViewContext view_context = processor.getViewContext();
			try {
				prepare_view_context(view_context,request,response);
				// Pages may still override this default, since it is set before execute runs.
				response.setContentType(defaultContentType);
				page.execute(view_context);
			} catch (ViewException e) {
				throw new ServletException("Cannot execute view page '"+servlet_path+"': "+e.toString(),e);
			} finally {
				// The context goes back to the pool even when execution throws; the pool resets
				// it, so no request data carries over.
				processor.releaseViewContext(view_context);
			}
		}
	}

	/**
	 * During a servlet include, the container puts the included path in this attribute, so the
	 * included page is resolved instead of the outer one.
	 */
	protected String getServletPath(HttpServletRequest request) {
		String servlet_path = (String)
			request.getAttribute("javax.servlet.include.servlet_path");
		if (servlet_path == null)
			servlet_path = request.getServletPath();
		return servlet_path;
	}

	/**
	 * These keys are what components look up; XslTransformComponent, for example, reads
	 * "servletContext" to cache its stylesheets.
	 */
	protected void prepare_view_context(final ViewContext view_context, final HttpServletRequest request, final HttpServletResponse response)
	throws IOException {
		view_context.put("servletContext",getServletContext());
		view_context.put("request",new HttpServletRequestWrapper(request));
		view_context.put("response",response);
		view_context.put("utils",new UtilsHelper());
		view_context.put("xml",new XmlHelper());
		// Becomes the output components print to until a component swaps it with putOutput.
		view_context.putOutput(response.getWriter());
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		process(request,response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		process(request,response);
	}
}
