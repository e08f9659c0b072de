package renvenor.webfw.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************
 * Command method supporting multiple transitions.
 *
 * This method is similar to the struts 'Action' class.
 *
 * See the usage information in the superclass, i.e., 'Command'.
 */
public abstract class CommandSupport extends Command {

    public void execute(RequestMap config,
                        HttpServletRequest request,
                        HttpServletResponse response)
            throws Exception {
        // The returned string is a transition label from the configuration. Null is accepted only
        // when the action defines a fixed transition.
        String transition = execute(request);
        // Dispatching happens after execute(request) returns, so a subclass must not forward or
        // redirect by itself.
        config.dispatchTransition(transition, request, response);
    }

    public abstract String execute(HttpServletRequest request) throws Exception;
}
