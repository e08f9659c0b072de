package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

/**
 * A reference to a variable. It is evaluated by returning the variable value.
 *
 */
public class VariableExpression extends Expression
{
    /** Variable name */
    protected String name;
    
    public VariableExpression(String varName)
    {
        name = varName;
    }
    
    public Object evaluate(ViewContext context) throws EvalException
    {
        // The name is looked up in the context on every evaluation, so the result always reflects
        // the context at that moment.
        return context.get(name);
    }
    
    public void toStringIn(StringBuffer out)
    {
        out.append(name);
    }
}
