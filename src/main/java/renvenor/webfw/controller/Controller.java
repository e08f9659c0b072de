/*
 * Holds the request maps of one loaded configuration, keyed by servlet path, and hands each
 * request to the map whose path matches. put links every map back to this controller so its
 * command can reach the servlet context, and destroy passes on to each map.
 */
package renvenor.webfw.controller;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Controller {
    protected ServletContext context;
    protected Hashtable<String,RequestMap> mappings;

    public Controller(String config_path, ServletContext context)
            throws ServletException {
        this.context = context;
        mappings = new Hashtable<>();
    }

    protected void put(RequestMap map) {
        map.controller = this;
        // A second map with the same path replaces the first.
        mappings.put(map.path, map);
    }

    public void destroy() {
        for (RequestMap map : mappings.values()) {
            map.destroy();
        }
    }

    public RequestMap get(String path) {
        return mappings.get(path);
    }

    public void process(HttpServletRequest request,
                        HttpServletResponse response)
            throws IOException, ServletException {
        // With a mapping such as *.do, a request for /app/index.do in context /app gives
        // /index.do, which must equal an action's path exactly.
        String serv_path = request.getServletPath();
        RequestMap map = get(serv_path);
        if (map == null) {
            throw new ServletException("No request map for path '" +
                    serv_path + "'");
        }
        map.process(request, response);
    }
}
