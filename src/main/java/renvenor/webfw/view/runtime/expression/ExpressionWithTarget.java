/*
 * Base for nodes that act on a target value. The final evaluate evaluates the target once and
 * calls evaluateWithTarget only with a non-null value. A null anywhere in a chain such as a.b.c
 * therefore makes the whole chain null.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

public abstract class ExpressionWithTarget extends Expression {

    Expression target;

    public ExpressionWithTarget(Expression t) {
        target = t;
    }

    abstract protected Object evaluateWithTarget(ViewContext context, Object t_value) throws
            EvalException;

    public final Object evaluate(ViewContext context) throws EvalException {
        // Evaluate target
        Object t_value = target.evaluate(context);
        // Null target yields null
        if (t_value == null) {
            return null;
        }
        // Evaluate with non NULL target
        return evaluateWithTarget(context, t_value);
    }
}
