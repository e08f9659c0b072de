package renvenor.webfw.view.runtime.introspection;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import renvenor.webfw.view.runtime.expression.EvalException;

/**
 * This is a wrapper for a <code>BeanInfo</code> object.
 *
 */
public class HelperInfo
{
    /**
     * Constructs a <code>HelperInfo</code> object for the given class,
     * essentially constructs a <code>BeanInfo</code> object.
     * @throws EvalException if some Exception occurs getting the BeanInfo;
     *            e.g. Introspector.getBeanInfo throws an IntrospectionException 
     *            when it can't create the BeanInfo object
     */
    public static HelperInfo forClass(Class<?> targetClass) throws EvalException
    {
        // Any failure from introspection, such as an IntrospectionException, is wrapped so callers
        // only deal with EvalException. The cause is kept.
        try 
        {
            return new HelperInfo(Introspector.getBeanInfo(targetClass));
        }
        catch (Exception e)
        {
            throw new EvalException(
                "Cannot get helper info for class '"
                + targetClass.getName() + "'",
                e);
        }
    }
    
    protected BeanInfo beanInfo;
    
    protected HelperInfo(BeanInfo beanInfo)
    {
        this.beanInfo = beanInfo;
    }
    
    /**
     * Gets the value of the given <code>target</code>'s property.
     * @param target the target of the get property action;
     *      should be an instance of the class specified in the constructor
     * @param name the property name
     * @throws EvalException if the target don't have such property,
     *      or some Exception occurs when getting it (e.g. when invoking
     *      the property get method raises an Exception)
     */
    public Object getProperty(Object target, String name) throws EvalException
    {
        // A property that has no read method gives a null getter here and is reported as
        // undefined.
        Method getter = getPropertyGetter(name);
        if (getter != null)
        {
            try
            {
                // Getters take no arguments. Method.invoke treats a null argument array as an
                // empty one.
                return getter.invoke(target,(Object[]) null);
            }
            catch (Exception e)
            {
                // This also wraps IllegalArgumentException, which Method.invoke raises when the
                // target is not an instance of the bean class.
                throw new EvalException(
                    "Cannot get property '"
                    + name + "' on target " + target,
                    e);
            }
        }
        else
        {
            throw new EvalException(
                "Undefined property '"
                + name + "' on target " + target);
        }
    }
    
    /**
     * Sets the value of the given <code>target</code>'s property.
     * @param target the target of the set property action;
     *      should be an instance of the class specified in the constructor
     * @param name the property name
     * @param value the property new value
     * @throws EvalException if the target don't have such property,
     *      or some Exception occurs when setting it (e.g. when invoking
     *      the property set method raises an Exception)
     */
    public void setProperty(Object target, String name, Object value) 
        throws EvalException
    {
        // A property that has no write method gives a null setter here and is reported as
        // undefined.
        Method setter = getPropertySetter(name);
        if (setter != null)
        {
            // The value is passed as the single setter argument without conversion. A type
            // mismatch surfaces from invoke and is wrapped below.
            Object[] args = new Object[1];
            args[0] = value;
            try
            {
                setter.invoke(target, args);
                return;
            }
            catch (Exception e)
            {
                throw new EvalException(
                    "Cannot set property '"
                    + name + "' on target " + target,
                    e);
            }
        }
        else
        {
            throw new EvalException(
                "Undefined property '"
                + name + "' on target " + target);
        }
    }
    
    
    /**
     * Tries to find a method with the given name and that accepts the
     * given arguments for this <code>HelperInfo</code> class, then calls this
     * method with the given <code>target</code>.
     * @param target the target of the invoke action;
     *      should be an instance of the class specified in the constructor.
     * @param name the method name
     * @param args the arguments to call the method
     * @return the return object, null if the method returns void or just
     *      <code>null</code>
     * @throws EvalException if it doesn't find the method with such name and
     *      input types,
     *      or some Exception occurs when invoking it (e.g. when invoking
     *      the method raises an Exception. The original exception is passed
     *      in the <code>EvalException</code>, and may be recovered using the
     *      method <code>EvalException.getCause()</code>)
     */
    public Object invokeMethod(Object target, String name, Object[] args) throws EvalException
    {
        // getMethod appends its lookup trace to this buffer, so it must exist before the call. It
        // is set back to null on both branches.
        error = new StringBuffer();
        Method method = getMethod(name, args);
        if (method != null)
        {
            error = null;    
            try
            {
                // Arguments are passed as given. Method.invoke unwraps wrapper objects for
                // primitive parameters and rejects other mismatches with IllegalArgumentException.
                return method.invoke(target, args);
            }
            catch (InvocationTargetException ite)
            {
                // The exception thrown inside the called method is unwrapped, so getCause returns
                // it rather than the InvocationTargetException.
                throw new EvalException(
                    "Exception in method '" + name + "' on target=" + target
                    + args_msg(args) + ": "
                    + ite.getTargetException().toString(),
                    ite.getTargetException());
            }
            catch (Exception e)
            {
                throw new EvalException(
                    "Cannot invoke method '" + name + "' on target " + target
                    + args_msg(args) + ": " + e.toString(),
                    e);
            }
        }
        else
        {
            // The trace is copied before the field is cleared so that it can go into the message.
            String errorStr = error.toString();
            error = null;
            throw new EvalException(
                "Undefined method '" + name + "' on target " + target
                + args_msg(args) + "\n" + errorStr);
        }
    }
    

    /**
     * Returns a <code>Method</code> objects that represents the property 
     * get method or <code>null</code> if there is no such method.
     * @param name the property name
     */
    protected Method getPropertyGetter(String name)
    {
        // Getter and setter lookup share one exact, case-sensitive name match over the property
        // descriptors.
        PropertyDescriptor prop = getProperty(name);
        if (prop != null)
            return prop.getReadMethod();
        return null;
    }

    /**
     * Returns a <code>Method</code> objects that represents the property 
     * set method or <code>null</code> if there is no such method.
     * @param name the property name
     */
    protected Method getPropertySetter(String name)
    {
        PropertyDescriptor prop = getProperty(name);
        if (prop != null)
            return prop.getWriteMethod();
        return null;
    }

    /**
     * Returns a <code>PropertyDescriptor</code> objects that represents the 
     * property or <code>null</code> if there is no such property.
     * @param name the property name
     */
    protected PropertyDescriptor getProperty(String name)
    {
        // This is a linear scan on every call, and the first descriptor with the name wins.
        PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < properties.length; i++)
        {
            PropertyDescriptor p = properties[i];
            if (p.getName().equals(name))
                return p;
        }
        return null;
    }
    
    /** Diagnostic text collected while looking up a method. */
    StringBuffer error;
    
    /** 
     * Tries to find a <code>Method</code> within the <code>beanInfo</code>
     * method descriptors.
     * Has some verification using the given args (this my not need
     * to be here, but does...).
     * @return the <code>Method</code> object, or <code>null</code> if not found
     */
    protected Method getMethod(String name, Object[] args)
    {
        // Requires error to be non-null; invokeMethod sets it. These header lines name the bean
        // class and the requested method in the "Undefined method" message.
        error.append("renvenor.webfw.view.runtime.introspection.HelperInfo.getMethod: beanInfo.beanDescriptor.name="+beanInfo.getBeanDescriptor().getName()+"\n");
        Class<?> cl = beanInfo.getBeanDescriptor().getBeanClass();
        error.append("                 class="+cl.toString()+"\n");
        error.append("                 !call method name="+name+"\n");
        // Tries to find for the method descriptors
        MethodDescriptor[] methDescs = beanInfo.getMethodDescriptors();
        for (int i = 0; i < methDescs.length; i++)
        {                          
            error.append("                 +bean method name="+methDescs[i].getName()+"\n");
            // Overloads are tried in descriptor order, and the first one whose name and arguments
            // fit is returned.
            if (methDescs[i].getName().equals(name))
            {
                // If matchs by arguments
                Method m = methDescs[i].getMethod();
                Class<?>[] params = m.getParameterTypes();
                error.append("                 m="+m+", params.length="+params.length+"\n");
                // A null args array matches only methods with no parameters. An empty array also
                // matches them through the length check.
                if (args == null)
                {
                    if (params.length == 0) return m;
                }
                else if (params.length == args.length)
                {
                    boolean ok = true;
                    for (int j = 0; j < params.length && ok; j++)
                    {
                        Class<?> param = params[j];
                        Object arg = args[j];
                        // Matching rule: a null argument fits any non-primitive parameter, and
                        // primitive parameters accept any argument at this stage. For example,
                        // ("a", 5) matches m(String, int), but so does ("a", "b"); the second then
                        // fails at invoke.
                        if (!param.isPrimitive()
                            && arg != null
                            && !param.isInstance(arg) ) ok = false;
                    }
                    if (ok) return m;
                }
            }
        }
        return null;
    }
    
    /**
     * Formats arguments for messages. For example, {1, "x"} gives " (paremeters: 1,x)", an empty
     * array gives " (paremeters: )", and null gives " (without parameters)".
     */
    protected static String args_msg(Object[] args)
    {
        if (args != null)
        {
            StringBuffer msg = new StringBuffer(" (paremeters: ");
            if (args.length > 0)
                msg.append(args[0]);
            for (int i = 1; i < args.length; i++)
            {
                msg.append(',');
                msg.append(args[i]);
            }
            msg.append(')');
            return msg.toString();
        }
        else return " (without parameters)";
    }
}
