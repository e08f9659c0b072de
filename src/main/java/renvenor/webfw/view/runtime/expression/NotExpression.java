/*
 * Node for `!` or `not`: it negates evaluateBoolean's conversion of the operand and always returns
 * a Boolean.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

public class NotExpression extends Expression {

    Expression target;

    public NotExpression(Expression t) {
        target = t;
    }

    public Object evaluate(ViewContext context) throws EvalException {
        Object value = target.evaluate(context);
        boolean result = evaluateBoolean(value);
        return new Boolean(!result);
    }

    public void toStringIn(StringBuffer out) {
        out.append("!(");
        target.toStringIn(out);
        out.append(")");
    }
}
