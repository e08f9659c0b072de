/*
 * Calls a named method on the target's value; the method is found through HelperInfo for the
 * value's runtime class.
 */
package renvenor.webfw.view.runtime.expression;

import java.util.Vector;

import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.runtime.introspection.HelperInfo;

public class MethodExpression extends ExpressionWithTarget {

    String method;
    Vector<Expression> arguments;

    public MethodExpression(Expression t, String m, Vector<Expression> args) {
        super(t);
        method = m;
        // An empty argument list is stored as null. evaluateWithTarget then passes a null array,
        // and toStringIn can call firstElement without an empty check.
        if (args != null && args.size() > 0) {
            arguments = args;
        }
    }

    protected Object evaluateWithTarget(ViewContext context, Object t_value) throws EvalException {

        Object a_values[] = null;
        if (arguments != null) {
            a_values = new Object[arguments.size()];
            for (int i = 0; i < arguments.size(); i++) {
                // Arguments are evaluated in order after the target, all against the same context,
                // and null values are passed through.
                a_values[i] = arguments.get(i).evaluate(context);
            }
        }
        // Uses the runtime class, so which method is found depends on the actual value, not on how
        // the target was written.
        HelperInfo info = HelperInfo.forClass(t_value.getClass());
        return info.invokeMethod(t_value, method, a_values);
    }

    public void toStringIn(StringBuffer out) {
        target.toStringIn(out);
        out.append(".");
        out.append(method);
        out.append('(');
        if (arguments != null) {
            arguments.firstElement().toStringIn(out);
            for (int i = 1; i < arguments.size(); i++) {
                out.append(',');
                arguments.get(i).toStringIn(out);
            }
        }
        out.append(')');
    }
}
