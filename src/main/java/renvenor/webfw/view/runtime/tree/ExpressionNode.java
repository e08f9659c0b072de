package renvenor.webfw.view.runtime.tree;

import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.processor.ViewException;
import renvenor.webfw.view.runtime.expression.Expression;

/**
 * A <i>expression</i> tree fragment.
 * This fragment is composed of an {@link Expression}, whose value is to be
 * printed in the output.
 *
 */
public class ExpressionNode extends ActionNode
{
    /** The expression */
    protected Expression expression;
    
    /** Constructor */
    public ExpressionNode(Fragment container, Expression expr)
    {
        super(container);
        expression = expr;
    }
    
    /** 
     * Invokes this node by evaluating its expression and outputting it.
     */
    public void invoke(ViewContext context) throws ViewException 
    {
        Object value = expression.evaluate(context);
        // A null value prints nothing. Other values are XML-escaped, unlike TextNode text, which
        // is printed unchanged.
        if (value != null)
            context.getOutput().print(
                Expression.xml_escaped(value.toString()));
    }

    public void toStringIn(int tabs, StringBuffer out)
    {
        for (int t = 0; t < tabs; t++) out.append("  ");
        out.append("Expression: ");
        out.append(expression);
    }
}
