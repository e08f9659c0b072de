package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

public class OposedExpression extends Expression {

    Expression target;

    public OposedExpression(Expression t) {
        target = t;
    }

    public Object evaluate(ViewContext context)
            throws EvalException {
        Object value = target.evaluate(context);
        // The operand's kind is kept as in BinaryExpression: an Integer stays Integer, a Long
        // stays Long, any other Number becomes Double. A non-Number operand throws
        // ClassCastException.
        if (value instanceof Integer) {
            return new Integer(-((Integer) value).intValue());
        }
        if (value instanceof Long) {
            return new Long(-((Long) value).longValue());
        }
        return new Double(-((Number) value).doubleValue());
    }

    public void toStringIn(StringBuffer out) {
        out.append("-(");
        target.toStringIn(out);
        out.append(")");
    }
}
