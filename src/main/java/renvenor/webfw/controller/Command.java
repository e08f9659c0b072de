package renvenor.webfw.controller;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/******************************************************************
 * Execute a servlet request.
 *
 * This class just defines the interface for a 'Command'. To create
 * the actual command, you should define the 'execute()' method,
 * for example:
 *
 *      public class MyCommand extends Command {
 *          public void execute(RequestMap config, HttpServletRequest request, HttpServletResponse response)
 *              throws Exception {
 *              // insert your code here
 *              ...
 *              // dispatch the transition based on the result
 *              config.dispatchTransition(result, request, response);
 *          }
 *      }
 */
public class Command {
    /** Context for the web application executing this Command. */
    protected ServletContext context;

    /**************************************************************
     * Create a command instance.
     *
     * This method is called by the engine to create a new command instance.
     * The 'init()' method is called next, then the 'execute()' method.
     */
    public Command() {
    }

    /**************************************************************
     * Initialization routine.
     *
     * This is used to initialize the command. Since creating the Command
     * instance the engine, this should be a light weight method.
     * It can be used to cache values used by the 'execute()' method.
     *
     * This calls the 'init()' method.
     *
     * @param context Context for the web application using this command.
     * Note that is context is stored in the 'context' variable.
     * @exception Exception if an error occurs during execution.
     */
    public void init(ServletContext context) throws Exception {
        // The context is stored before init() runs, so an overriding init() can already read the
        // 'context' field.
        this.context = context;
        init();
    }

    /**************************************************************
     * Initialization routine.
     *
     * This is used to initialize the command. Since creating the Command
     * instance the engine, this should be a light weight method.
     * It can be used to cache values used by the 'execute()' method.
     *
     * This is called by the 'init(context)' method.
     *
     * @exception Exception if an error occurs during execution.
     */
    public void init() throws Exception {
    }

    /**************************************************************
     * Called when the servlet is destoyed.
     */
    public void destroy() {
    }

    /**************************************************************
     * Executes this command and dispatch its transition.
     */
    public void execute(RequestMap config,
                        HttpServletRequest request,
                        HttpServletResponse response)
            throws Exception {
        // A null label only dispatches when the action has a fixed 'transition' attribute. With
        // labelled transitions only, dispatchTransition rejects it with a ServletException.
        config.dispatchTransition(null, request, response);
    }
}
