/*
 * Joins the string forms of two expression values, treating a null side as empty text.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

public class ConcatExpression extends Expression {

    Expression left, right;

    public ConcatExpression(Expression l, Expression r) {
        left = l;
        right = r;
    }

    public Object evaluate(ViewContext context) throws EvalException {
        Object left_v = left.evaluate(context);
        Object right_v = right.evaluate(context);
        // Null on both sides yields an empty string, never null; null joined with 5 gives "5", and
        // 5 joined with null gives "5".
        if (left_v == null) {
            if (right_v == null) {
                return "";
            }
            return right_v.toString();
        }
        if (right_v == null) {
            return left_v.toString();
        }
        return left_v.toString() + right_v.toString();
    }

    public void toStringIn(StringBuffer out) {
        left.toStringIn(out);
        right.toStringIn(out);
    }
}
