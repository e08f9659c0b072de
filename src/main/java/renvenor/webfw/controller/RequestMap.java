/*
 * Ties one servlet path to a Command class and to the views that follow it. process creates the
 * command on first use and runs it. The command calls back dispatchTransition with its result
 * label, which picks a view and hands it to dispatchView to redirect or forward. controller is set
 * by Controller.put and must be in place before process or init, since both read its servlet
 * context.
 */
package renvenor.webfw.controller;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestMap {
    protected String path;
    protected String commandClassName;
    protected Command command;
    /**
     * A fixed view used whatever label the command returns; when it is set, transitions is not
     * consulted.
     */
    protected String transition;
    /**
     * Maps a result label to a view path, e.g. ok to /ok.jsp; null until the first add_transition.
     */
    protected Hashtable<String,String> transitions;
    protected Controller controller;

    public RequestMap(String path, String clss) {
        this.path = path;
        this.commandClassName = clss;
    }

    public void set_transition(String tran) {
        this.transition = tran;
    }

    public void add_transition(String label, String path) {
        if (transitions == null) {
            transitions = new Hashtable<>();
        }
        transitions.put(label, path);
    }

    /**
     * Needs command already created; process does its own init when it creates the command.
     */
    public void init() throws Exception {
        command.init(controller.context);
    }

    public void destroy() {
        // The command exists only once a request has reached this path.
        if (command != null) {
            command.destroy();
        }
    }

    public void process(HttpServletRequest request,
                        HttpServletResponse response)
            throws IOException, ServletException {
        // The command is created on the first request, not at load time, so class errors appear
        // only then. One instance then serves every later request for this path; the lock keeps
        // concurrent first requests from creating two.
        synchronized (this) {
            if (command == null) {
                Command c;
                try {
                    // Class.newInstance needs a public no-argument constructor, and a class that
                    // is not a Command fails the cast; both cases become the ServletException
                    // below.
                    c = (Command)Class.forName(commandClassName).newInstance();
                    c.init(controller.context);
                } catch (ServletException e) {
                    throw e;
                } catch (Exception e) {
                    throw new ServletException("Cannot create command '" +
                            commandClassName + "': " + e.toString(), e);
                }
                // Assigned only after init succeeds, so a failing init leaves command null and the
                // next request tries again.
                command = c;
            }
        }
        try {
            command.execute(this, request, response);
        } catch (ServletException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(
                    "Error in command '" + commandClassName + "'", e);
        }
    }

    public void dispatchTransition(String label,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
            throws IOException, ServletException {
        String view = null;
        if (transition != null) {
            view = transition;
        } else {
            if (transitions == null) {
                throw new ServletException(
                        "No defined transitions for path '" + path + "'");
            }
            // Checked before the lookup because Hashtable.get throws NullPointerException on a
            // null key.
            if (label == null) {
                throw new ServletException(
                        "Expected result (not null) in method '" +
                                commandClassName + ".execute()'");
            }
            // With transitions {ok: /ok.jsp}, label ok gives /ok.jsp, while label fail finds
            // nothing and raises the error below.
            view = transitions.get(label);
            if (view == null) {
                throw new ServletException("Invalid result '" + label +
                        "' in method '" + commandClassName + ".execute()'");
            }
        }
        dispatchView(view, request, response);
    }

    public void dispatchView(String view,
                             HttpServletRequest request,
                             HttpServletResponse response)
            throws IOException, ServletException {
        if (view.startsWith("redirect:")) {
            // "redirect:" is nine characters long, so redirect:/home.do yields /home.do.
            String redirectPath = view.substring(9);
            if (redirectPath.charAt(0) != '/') {
                throw new ServletException(
                        "Invalid redirect path '" + redirectPath +
                                "' in action with path '" + path + "'");
            }
            // The path is relative to the web application: in context /app, /home.do redirects to
            // /app/home.do.
            response.sendRedirect(request.getContextPath() + redirectPath);
        } else {
            // Any view without the redirect: prefix is forwarded inside the application, keeping
            // the request and its attributes.
            RequestDispatcher dispatcher =
                    controller.context.getRequestDispatcher(view);
            if (dispatcher == null) {
                throw new ServletException(
                        "No dispatcher for view path '" + view + "'");
            }
            dispatcher.forward(request, response);
        }
    }
}
