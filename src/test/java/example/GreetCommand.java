package example;

import javax.servlet.http.HttpServletRequest;

import renvenor.webfw.controller.CommandSupport;

/**
 * Example command: greets the 'name' parameter, or sends the user back when there is none.
 */
public class GreetCommand extends CommandSupport {

    public String execute(HttpServletRequest request) {
        String name = request.getParameter("name");
        if (name == null || name.length() == 0) {
            return "again";
        }
        request.setAttribute("name", name);
        return "hello";
    }

    /** Called when the controller servlet is destroyed, for example when Jetty stops. */
    public void destroy() {
        context.log("GreetCommand destroyed");
    }
}
