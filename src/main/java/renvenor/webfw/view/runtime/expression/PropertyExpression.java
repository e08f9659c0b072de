/*
 * Reads a named property from the target's value through HelperInfo, looked up by the value's
 * runtime class; ExpressionWithTarget returns null before this runs if the target is null.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.runtime.introspection.HelperInfo;

public class PropertyExpression extends ExpressionWithTarget {

    String property;

    public PropertyExpression(Expression t, String p) {
        super(t);
        property = p;
    }

    protected Object evaluateWithTarget(ViewContext context, Object t_value) throws EvalException {

        HelperInfo info = HelperInfo.forClass(t_value.getClass());
        return info.getProperty(t_value, property);
    }

    public void toStringIn(StringBuffer out) {
        target.toStringIn(out);
        out.append('.');
        out.append(property);
    }
}
