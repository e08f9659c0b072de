package renvenor.webfw.view.runtime.tree;

import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.processor.ViewException;

/**
 * An action node tree fragment is a part that is directly executed in the
 * problem page.
 * <p>
 * The part of the problem page that is described by this tree fragment are not
 * defined by this class nor this interface, but just before its execution.
 * These parts of the page are composed by the child nodes of this node, 
 * probably processed by the node itself.
 *
 */
public abstract class ActionNode
{
    /** The container. */
    protected Fragment container;

    /**
     * Node constructor.
     * Just sets the container and calls the container's
     * {@link Fragment#addAction} method.
     * @param container the fragment that contains this node
     */
    public ActionNode(Fragment container)
    {
        this.container = container;
        // The node registers itself during construction, so a fragment runs its nodes in creation
        // order. Subclass fields are not yet set when addAction runs.
        container.addAction(this);
    }
    
    /** Executes this node in the given <code>context></code>. */
    public abstract void invoke(ViewContext context) 
        throws ViewException;
    
    /** Puts in the given <code>out</code> a string representation of this node, 
     * indented with <code>tabs</code> tabs. */
    public abstract void toStringIn(int tabs, StringBuffer out);
    
    /** Returns a string representation of this node. */
    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // Every node prints through toStringIn, starting at indentation level 0.
        toStringIn(0,buffer);
        return buffer.toString();
    }
}
