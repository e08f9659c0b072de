/*
 * Runs another view page, found by its path through the context's processor. The page gets the
 * same view context, so it sees and can change the caller's variables.
 */
package renvenor.webfw.view.components.base;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import renvenor.webfw.view.processor.ViewComponentSupport;
import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.processor.ViewException;
import renvenor.webfw.view.processor.ViewPage;

/**
 * Wstawia do wyjściowego strumienia dane z innej strony
 * @parameter[required] path : String - nazwa strony
 */
public class InsertComponent extends ViewComponentSupport
{
	public void execute(Map<String, Object> attributes, ViewContext view_context) throws Exception
	{
		HttpServletRequest request = (HttpServletRequest)view_context.get("request");
		String path = (String)attributes.get("path");
		
		// A missing path fails with ViewException before any page lookup.
		if (path == null)
			throw new ViewException("Expected attribute 'path'");

		ViewPage		vp = view_context.getProcessor().getViewPage(path);
		
		vp.execute(view_context);
	}
}
