package renvenor.webfw.view.runtime.tree;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import renvenor.webfw.utils.pool.Pool;
import renvenor.webfw.view.processor.ViewComponent;
import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.processor.ViewException;
import renvenor.webfw.view.processor.ViewReaderException;
import renvenor.webfw.view.runtime.expression.Expression;

/**
 * A <i>call</i> tree fragment.
 * It represents a call to a component (subroutine-page) with the given list
 * of arguments and children.
 *
 */
public class CallNode extends ActionNode
{
    /** The tag name of the component, just for debug messages. */
    protected String tag_name;
    
    /** The component */
    protected ViewComponent component;
    
    /** Attribute names */
    protected Vector<String> attr_names;

    /** Attribute values */
    protected Vector<Expression> attr_values;
    
    /** Children */
    protected Fragment child_frag;
    
    /** Constructor */
    public CallNode(Fragment container, String name, Class<? extends ViewComponent> class_) throws ViewReaderException
    {
        super(container);
        tag_name = name;
        try 
        {
            // The class needs an accessible no-argument constructor. Each call node gets its own
            // component instance.
            component = class_.newInstance();
        }
        catch (Exception e)
        {
            throw new ViewReaderException(
                "Cannot create instance of class " + class_.getName() 
                + " (component '" + tag_name + "'): " + e.toString(),
                e);
        }
        // A component nested in another call's children gets that call's component as parent.
        // Top-level components get no parent.
        ViewComponent parent = container.getParentComponent();
        if (parent != null)
            component.setParent(parent);
        // These are parallel lists: the name at index i pairs with the value at index i.
        attr_names = new Vector<String>();
        attr_values = new Vector<Expression>();
    }
    
    /** Returns the component */
    public ViewComponent getComponent()
    {
        return component;
    }

    /** Adds an attribute */
    public void addAttribute(String name, Expression value)
    {
        attr_names.add(name);
        attr_values.add(value);
    }

    /** Gets an attribute expression given its name. 
      * @return the expression or <code>null</code> if no such attrubute*/
    public Expression getAttribute(String name)
    {
        // If a name was added twice, the first entry is returned here, while invoke lets the later
        // value overwrite it in the map.
        int i = attr_names.indexOf(name);
        if (i < 0) return null;
        else return attr_values.get(i);
    }

    /** Sets the children fragment */
    public void setChildren(Fragment frag)
    {
        child_frag = frag;
        // A null fragment leaves the component's children unchanged.
        if (child_frag != null) 
            component.setChildren(child_frag);
    }

    /** 
     * Invokes this node by resolving the attribute expressions and then 
     * invoking the external component with the resolved attribute values.
     */
    public void invoke(ViewContext context) throws ViewException 
    {
        // Maps are shared through a pool and cleared when returned, so a component must not keep
        // the map after execute returns.
        Map<String, Object> rt_attributes = getAttrMap();
        int i = 0;
        while (i < attr_names.size())
        {
            try
            {
                // i advances only after a successful evaluation, so the catch block names the
                // attribute that failed.
                rt_attributes.put(
                    attr_names.get(i),
                    attr_values.get(i).evaluate(context));
                i++;
            } 
            catch (Exception e)
            {
                // Put back on pool in case of error
                putAttrMap(rt_attributes);
                throw new ViewException(
                    "Error evaluating attribute '" + attr_names.get(i) + "' in"
                        + " call to component '" + tag_name + "': " + e.toString(),
                    e);
            }
        }
        try
        {
            component.execute(rt_attributes, context);
            // Put back on pool in case of success
            putAttrMap(rt_attributes);
        }
        catch (Exception e)
        {
            throw new ViewException(
                "Error in call to component '" + tag_name + "': " + e.toString(),
                e);
        }
    }

    public void toStringIn(int tabs, StringBuffer out)
    {
        // Two spaces per indentation level. The child fragment is printed at the same level as
        // this node.
        for (int t = 0; t < tabs; t++) out.append("  ");
        out.append("Call: " + component + "(");
        for (int i = 0; i < attr_names.size(); i++)
        {
            if (i > 0) out.append(", ");
            out.append(attr_names.get(i) + "=" + attr_values.get(i));
        }
        out.append(")");
        if (child_frag != null)
        {
           out.append('\n');
           child_frag.toStringIn(tabs, out);
        }
    }
    
    private static Pool<Map<String, Object>> attrMapPool;
    
    /**
     * Synchronized so that lazy creation of the shared pool and access to it are serialized across
     * threads. A null from get means no pooled map was available.
     */
    private synchronized static Map<String, Object> getAttrMap()
    {
        if (attrMapPool == null)
            attrMapPool = new Pool<Map<String,Object>>(100);
        Map<String, Object> map = attrMapPool.get();
        if (map == null)
            map = new HashMap<String, Object>();
        return map;
    }

    private synchronized static void putAttrMap(Map<String, Object> map)
    {
        // The map is cleared before pooling so that values from one call never reach the next.
        map.clear();
        if (attrMapPool == null)
            attrMapPool = new Pool<Map<String,Object>>(100);
        attrMapPool.put(map);
    }
}
