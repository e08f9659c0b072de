/*
 * String literal node holding the unescaped text from the parser; evaluate returns it unchanged,
 * and toStringIn writes it between double quotes.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

public class StringExpression extends Expression {

    String value;

    public StringExpression(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }

    public Object evaluate(ViewContext context) {
        return value;
    }

    public void toStringIn(StringBuffer out) {
        out.append('"');
        out.append(value);
        out.append('"');
    }
}
