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
        // Negation always yields a Double, even for ints: the literal -3 evaluates to -3.0. A
        // non-Number operand throws ClassCastException.
        return new Double(-((Number) value).doubleValue());
    }

    public void toStringIn(StringBuffer out) {
        out.append("-(");
        target.toStringIn(out);
        out.append(")");
    }
}
