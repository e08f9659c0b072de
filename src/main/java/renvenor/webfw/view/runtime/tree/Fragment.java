package renvenor.webfw.view.runtime.tree;

import java.util.Vector;

import renvenor.webfw.view.processor.ViewComponent;
import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.processor.ViewException;
import renvenor.webfw.view.processor.ViewFragment;

/**
 * A part of the elements which compose a {@link Page}, that is originally
 * a part of the problem HTML page.
 * A fragment is a sequence of {@link ActionNode}s linked with the same parent.
 *
 */
public class Fragment implements ViewFragment
{
    /** The parent. */
    protected CallNode parent;

    /** Actions to invoke in this fragment. */
    protected Vector<ActionNode> actions;

    /**
     * Constructor.
     * Simply initializes the internal parent and list of children.
     * @param parent the parent
     */
    public Fragment(CallNode parent)
    {
        // The parent is null for the top fragment of a page.
        this.parent = parent;
        actions = new Vector<ActionNode>();
    }

    /** Returns the parent */
    public CallNode getParent()
    {
        return parent;
    }

    /**
     * Gets the parent, at runtime instance, a {@link ViewComponent}.
     * @return the parent component, or <code>null</code>
     *      if there is no parent (on top of the tree)
     */
    public ViewComponent getParentComponent()
    {
        return parent == null ? null : parent.getComponent();
    }

    /** Returns the number of actions. */
    public int size()
    {
        return actions.size();
    }

    /** Adds a node to the list of actions of this fragment. */
    void addAction(ActionNode action)
    {
        // Called from the ActionNode constructor, so the order of actions is the order of node
        // creation.
        actions.add(action);
    }

    /** Gets the last action on the list. */
    public ActionNode lastAction()
    {
        if (actions.size() > 0)
            return actions.lastElement();
        else
            return null;
    }

    /**
     * Executes this page or fragment, that is done invoking all actions
     * in this fragment
     * in the given <code>context</code>.
     */
    public void invoke(ViewContext context) throws ViewException
    {
        // Actions run in order, and the first exception stops the rest. Output already printed
        // stays printed.
        int size = actions.size();
        for (int i = 0; i < size; i++)
        {
            ActionNode action = actions.get(i);
            action.invoke(context);
        }
    }

    /**
     * Puts in the given <code>out</code> a string representation of this page,
     * indented with <code>tabs</code> tabs.
     * Just invokes toStringIn on each action.
     */
    public void toStringIn(int tabs, StringBuffer out)
    {
        // Example: at tabs 1 with one text node "x", this prints "  {", then "    Text: [x]", then
        // "  }", each on its own line.
        for (int t = 0; t < tabs; t++) out.append("  ");
        out.append("{\n");
        int size = actions.size();
        for (int i = 0; i < size; i++)
        {
            actions.get(i).toStringIn(tabs + 1, out);
            out.append('\n');
        }
        for (int t = 0; t < tabs; t++) out.append("  ");
        out.append("}");
    }
}
