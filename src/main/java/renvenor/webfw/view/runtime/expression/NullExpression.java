/*
 * Literal null: it evaluates to null in any context and prints back as the keyword null.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

/**
 * Literal null.
 */
public class NullExpression extends Expression {

    public Object evaluate(ViewContext context) throws EvalException {
        return null;
    }

    public void toStringIn(StringBuffer out) {
        out.append("null");
    }
}
