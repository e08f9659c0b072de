/*
 * Servlet that turns the request path into a screen name and looks the screen up in definitions
 * shared through a servlet context attribute. It then hands the request to the screen's template,
 * with the screen's parameter map set as a request attribute. The definitions file object is
 * created on first use from the servlet's screen-defs init parameter, and every lookup checks the
 * file for changes. After dispatch the previous parameter attribute is put back, so an outer
 * template regains its own parameters after a nested include.
 */
package renvenor.webfw.template.definitions;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplateServlet extends HttpServlet
{

	public ScreenDefs get_screen_defs() throws ServletException
	{
		ScreenDefsFile sdf = (ScreenDefsFile)getServletContext().getAttribute( "renvenor.webfw.template.definitions" );

		if (sdf == null)
		{		   	
	    	String scr_defs = getInitParameter( "screen-defs" );
	    	
	    	if (scr_defs == null)
	    		throw new ServletException( "Context init parameter 'screen-defs' don't exist" );
	    	
	    	sdf = new ScreenDefsFile( getServletContext(), scr_defs );
	    	getServletContext().setAttribute( "renvenor.webfw.template.definitions", sdf );
		}

		try
		{
			return sdf.getScreenDefs();
		}
		catch (Exception e) {
			throw new ServletException( "Cannot load resource", e );
		}
	}

	protected String get_screen_name( HttpServletRequest request )
	{
		// During an include the container sets this attribute to the included servlet path, so the
		// screen name comes from the included path rather than the outer one.
		String path = (String)
			request.getAttribute( RequestDispatcher.INCLUDE_SERVLET_PATH );

		if (path == null)
			path = request.getServletPath();

		int point_pos = path.lastIndexOf( '.' );

		// Drops the leading slash and the last extension: "/shop/cart.screen" gives "shop/cart",
		// and "/home" gives "home".
		if (point_pos >= 0)
			return
				path.substring(1, point_pos);
		else
			return
				path.substring(1, path.length());
	}
	
	public void doGet( HttpServletRequest request, HttpServletResponse response )
			throws ServletException, IOException
	{
		process(request, response);
	}
	
	public void doPost( HttpServletRequest request, HttpServletResponse response )
			throws ServletException, IOException
	{
		process(request, response);
	}

	public void process( HttpServletRequest request, HttpServletResponse response )
			throws ServletException, IOException
	{
		String screen_name = get_screen_name(request);
		ScreenDefs screen_defs = get_screen_defs();
	    Screen screen = screen_defs.getScreen(screen_name);
		Object oldparams = request.getAttribute("renvenor.webfw.template.params");

		request.setAttribute( "renvenor.webfw.template.params", screen.getParameters() );

		String template = screen.getTemplate();

		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(template);

		if (dispatcher == null)
			response.getWriter().println( "Cannot get dispatcher for resource '" + template + "'" );
		else if (response.isCommitted() )
			dispatcher.include(request, response);
		else
			dispatcher.forward(request, response);

		if (oldparams == null)
			request.removeAttribute("renvenor.webfw.template.params");
		else
			request.setAttribute("renvenor.webfw.template.params", oldparams );
	}
}
