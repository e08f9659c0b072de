/*
 * Literal true or false node: the Boolean is built once in the constructor, and evaluate returns
 * that same instance every time without using the context.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

public class BoolExpression extends Expression {

    Boolean value;

    public BoolExpression(boolean v) {
        value = new Boolean(v);
    }

    public Object evaluate(ViewContext context) throws EvalException {
        return value;
    }

    public void toStringIn(StringBuffer out) {
        out.append(value.booleanValue() ? "true" : "false");
    }
}
