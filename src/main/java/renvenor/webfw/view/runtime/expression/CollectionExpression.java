/*
 * List literal node: each evaluation builds a fresh Vector holding the value of every element
 * expression, in order.
 */
package renvenor.webfw.view.runtime.expression;

import java.util.Vector;

import renvenor.webfw.view.processor.ViewContext;

public class CollectionExpression extends Expression {

    /**
     * Null stands for the empty literal `[]`; evaluate then returns an empty Vector and toStringIn
     * writes `[]`.
     */
    Vector<Expression> elements;

    public CollectionExpression(Vector<Expression> elems) {
        elements = elems;
    }

    public Object evaluate(ViewContext context) throws EvalException {

        Vector<Object> value = new Vector<Object>();
        if (elements != null) {
            for (int i = 0; i < elements.size(); i++) {
                // Elements are evaluated against the same context, and a null value is kept as an
                // entry.
                value.add(elements.get(i).evaluate(context));
            }
        }
        return value;
    }

    public void toStringIn(StringBuffer out) {
        out.append('[');
        if (elements != null) {
            // Each element is written with its toString, separated by commas.
            out.append(elements.firstElement().toString());
            for (int i = 1; i < elements.size(); i++) {
                out.append(',');
                out.append(elements.get(i).toString());
            }
        }
        out.append(']');
    }
}
