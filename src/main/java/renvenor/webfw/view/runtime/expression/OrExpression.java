/*
 * Logical disjunction node built for `or` or `||`; each side is converted with evaluateBoolean,
 * and the result is always a Boolean.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

public class OrExpression extends Expression {

    Expression left, right;

    public OrExpression(Expression l, Expression r) {
        left = l;
        right = r;
    }

    /**
     * Java's `||` short-circuits, so the right side is never evaluated when the left side converts
     * to true.
     */
    public Object evaluate(ViewContext context) throws EvalException {
        return new Boolean(
                evaluateBoolean(left.evaluate(context))
                || evaluateBoolean(right.evaluate(context)));
    }

    public void toStringIn(StringBuffer out) {
        out.append('(');
        left.toStringIn(out);
        out.append(" or ");
        right.toStringIn(out);
        out.append(')');
    }
}
