/*
 * Copies one template parameter's value from the request's renvenor.webfw.template.params map into
 * the view context, under the name given in var or otherwise under key.
 */
package renvenor.webfw.template.components;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import renvenor.webfw.template.definitions.Parameter;
import renvenor.webfw.view.processor.ViewComponentSupport;
import renvenor.webfw.view.processor.ViewContext;

/**************************************************************
 * Component used to import a template parameter into the
 * view context.
 */
public class ImportComponent extends ViewComponentSupport {
    public ImportComponent() {
    }

    public void execute(Map<String,Object> attributes, ViewContext context)
            throws Exception {
        HttpServletRequest request =
                (HttpServletRequest)context.get("request");
        Map<?,?> params = (Map<?,?>)request.getAttribute(
                "renvenor.webfw.template.params");
        String key = (String)attributes.get("key");
        String var = (String)attributes.get("var");
        // Without var the parameter keeps its own name, so key title is stored as title.
        if (var == null) var = key;
        Parameter param = null;
        if (params != null) {
            param = (Parameter)params.get(key);
        }
        // A missing map or parameter leaves the view context unchanged instead of raising an
        // error.
        if (param == null) return;
        String pvalue = param.getValue();
        context.put(var, pvalue);
    }
}
