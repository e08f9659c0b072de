package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

/**
 * Base of the expression tree built by ExpressionParser.
 */
public abstract class Expression {

    public abstract Object evaluate(ViewContext context) throws EvalException;

    /**
     * Puts in the given <code>out</code> the source form of this expression.
     */
    public abstract void toStringIn(StringBuffer out);

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        toStringIn(buffer);
        return buffer.toString();
    }

    /**
     * Null is false, a Boolean is its value, a Number is true when not zero, a String is true when
     * it reads "true" ignoring case, and any other object is true.
     */
    public static boolean evaluateBoolean(Object value) {
        if (value == null) {
            return false;
        } else if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        } else if (value instanceof String) {
            return ((String) value).equalsIgnoreCase("true");
        }
        return true;
    }

    /**
     * Escapes '&amp;', '&lt;', '&gt;' and '&quot;', so the result may stand in text and in a
     * double-quoted attribute value.
     */
    public static String xml_escaped(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                default:
                    out.append(ch);
                    break;
            }
        }
        return out.toString();
    }
}
