/*
 * Implements `==` and `!=` with loose equality; the equals flag selects which one, and the result
 * is always a Boolean.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

public class EqualityExpression extends Expression {

    boolean equals;
    Expression left, right;

    public EqualityExpression(boolean e, Expression l, Expression r) {
        equals = e;
        left = l;
        right = r;
    }

    public Object evaluate(ViewContext context) throws EvalException {

        Object left_v = left.evaluate(context);
        Object right_v = right.evaluate(context);

        // Starts false, so a null compared with a non-null value counts as unequal.
        boolean compare = false;
        if (left_v == right_v) {
            compare = true;
        } else if (left_v == null) {
            compare = (right_v == null);
        } else if (right_v != null) {
            if (left_v.equals(right_v)) {
                compare = true;
            } else {
                // When equals fails, matching string forms still count as equal. Integer 1 equals
                // Long 1 or the string "1", but 1 and 1.0 differ because "1" is not "1.0".
                compare = left_v.toString().equals(right_v.toString());
            }
        }
        // Comparing with the equals flag flips the answer for `!=`.
        return new Boolean(compare == equals);
    }

    public void toStringIn(StringBuffer out) {
        left.toStringIn(out);
        out.append(equals ? "==" : "!=");
        right.toStringIn(out);
    }
}
