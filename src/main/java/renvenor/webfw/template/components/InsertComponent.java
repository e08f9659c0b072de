package renvenor.webfw.template.components;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renvenor.webfw.template.definitions.Parameter;
import renvenor.webfw.template.definitions.Screen;
import renvenor.webfw.template.definitions.ScreenDefs;
import renvenor.webfw.template.definitions.ScreenDefsFile;
import renvenor.webfw.view.processor.ViewComponentSupport;
import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.processor.ViewException;

/**************************************************************
 * Include a JSP page or a definition.
 *
 * This component is similar to the standard 'jsp:include':
 * it executes a (dynamic) include to a jsp page and
 * inserts the result inside the current page.
 *
 * The difference with 'jsp:include' is that the dynamic parameters
 * are defined as a map of key/value pairs instead of a list
 * of 'request' attributes.
 */
public class InsertComponent extends ViewComponentSupport {
    public InsertComponent() {
    }

    /**************************************************************
     * Processes the current 'include' component.
     */
    public void execute(Map<String,Object> attributes,
                        ViewContext view_context)
            throws Exception {
        HttpServletRequest request =
                (HttpServletRequest)view_context.get("request");
        String path = (String)attributes.get("path");
        String key = (String)attributes.get("key");
        // 'path' and 'key' are mutually exclusive. Exactly one must be given.
        if (path != null) {
            if (key != null) {
                throw new ViewException(
                        "Attributes 'path' and 'key' are both defined");
            }
            // A plain path include passes null parameters, so the included page sees no template
            // parameters.
            includePage(path, null, request, view_context);
            return;
        }
        if (key == null) {
            throw new ViewException("Expected attribute 'path' or 'key'");
        }
        Map<?,?> params = (Map<?,?>)request.getAttribute(
                "renvenor.webfw.template.params");
        Parameter param = null;
        if (params != null) {
            param = (Parameter)params.get(key);
        }
        if (param == null) {
            throw new ViewException("Parameter '" + key +
                    "' is not defined in params=" + params);
        }
        String pvalue = param.getValue();
        PrintWriter out = view_context.getOutput();
        // A direct parameter is printed as text, without any include.
        if (param.isDirect()) {
            out.print(pvalue);
        } else if (pvalue.charAt(0) == '/') {
            includePage(pvalue, null, request, view_context);
        } else {
            includeDefinition(pvalue, request, view_context);
        }
    }


    /**************************************************************
     * Process 'key'-style include.
     */
    protected void includeDefinition(String definition,
                                     HttpServletRequest request,
                                     ViewContext view_context)
            throws Exception {
        ServletContext servletContext =
                (ServletContext)view_context.get("servletContext");
        // The ScreenDefsFile must already be stored in the servlet context under this attribute
        // name.
        ScreenDefsFile sdf = (ScreenDefsFile)
                servletContext.getAttribute(
                        "renvenor.webfw.template.definitions");
        ScreenDefs screen_defs = sdf.getScreenDefs();
        Screen screen = screen_defs.getScreen(definition);
        // The definition's parameters become the template parameters while its template page is
        // included.
        includePage(screen.getTemplate(), screen.getParameters(),
                request, view_context);
    }


    /**************************************************************
     * Process 'path'-style include.
     *
     * Temporarily add the parameters to the request, then
     * include the page.
     */
    protected void includePage(String page,
                               Map<String,Parameter> attributes,
                               HttpServletRequest request,
                               ViewContext view_context)
            throws Exception {
        // The outer parameters are saved so nested includes can restore them afterwards.
        Map<?,?> oldparams = (Map<?,?>)request.getAttribute(
                "renvenor.webfw.template.params");
        try {
            // Setting a null value removes the attribute, per the servlet API, so the included
            // page sees no parameters.
            request.setAttribute(
                    "renvenor.webfw.template.params", attributes);
            ImportResponseWrapper wrapper = new ImportResponseWrapper(
                    (HttpServletResponse)view_context.get("response"));
            RequestDispatcher dispatcher =
                    request.getRequestDispatcher(page);
            // The include writes into a buffer, which is printed to the view context's output,
            // so that a component capturing its children's output also gets the included text.
            dispatcher.include(request, wrapper);
            view_context.getOutput().print(
                    wrapper.getString(wrapper.getCharacterEncoding()));
        } finally {
            // Restoring in finally keeps the outer parameters correct even if the include throws.
            // Null means there were none, so the attribute is removed.
            if (oldparams == null) {
                request.removeAttribute("renvenor.webfw.template.params");
            } else {
                request.setAttribute(
                        "renvenor.webfw.template.params", oldparams);
            }
        }
    }
}
