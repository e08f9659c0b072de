/*
 * Numeric literal node; the parser stores an Integer or a Double, and evaluate returns that same
 * instance without using the context.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

public class NumberExpression extends Expression {

    Number value;

    public NumberExpression(Number v) {
        value = v;
    }

    public Number getValue() {
        return value;
    }

    public Object evaluate(ViewContext context) {
        return value;
    }

    public void toStringIn(StringBuffer out) {
        out.append(value.toString());
    }
}
