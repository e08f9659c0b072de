/*
 * Compares two numeric values with `<`, `>`, `<=` or `>=`, choosing double or long comparison from
 * the operand types, and returns a Boolean.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

public class RelationalExpression extends Expression {

    /**
     * Either the character code `<` or `>`, or the negative constants LE or GE from
     * ExpressionParser.
     */
    int operator;
    Expression left, right;

    public RelationalExpression(int op, Expression l, Expression r) {
        operator = op;
        left = l;
        right = r;
    }

    public Object evaluate(ViewContext context) throws EvalException {

        Object left_v = left.evaluate(context);
        Object right_v = right.evaluate(context);
        // A null on either side makes the result null, not false.
        if (left_v == null || right_v == null) {
            return null;
        }
        // double ?
        if (left_v instanceof Double || left_v instanceof Float
                || right_v instanceof Double || right_v instanceof Float) {
            // A Double or Float on either side compares as double, so 3 < 2.5 gives false. A
            // non-Number operand throws ClassCastException.
            return new Boolean(
                    evaluate_double(
                    ((Number) left_v).doubleValue(),
                    ((Number) right_v).doubleValue()));
        }
        // long
        return new Boolean(
                evaluate_long(
                ((Number) left_v).longValue(),
                ((Number) right_v).longValue()));
    }

    /**
     * There is no separate int path; Integer, Long and other Numbers all compare through
     * longValue.
     */
    private boolean evaluate_long(long left_v, long right_v) throws EvalException {
        switch (operator) {
            case '>':
                return left_v > right_v;
            case '<':
                return left_v < right_v;
            case ExpressionParser.GE:
                return left_v >= right_v;
            case ExpressionParser.LE:
                return left_v <= right_v;
            default:
                throw new IllegalStateException("Bad operator '" + operator + "'");
        }
    }

    /**
     * Under Java double rules, every comparison involving NaN is false.
     */
    private boolean evaluate_double(double left_v, double right_v) throws EvalException {
        switch (operator) {
            case '>':
                return left_v > right_v;
            case '<':
                return left_v < right_v;
            case ExpressionParser.GE:
                return left_v >= right_v;
            case ExpressionParser.LE:
                return left_v <= right_v;
            default:
                throw new IllegalStateException("Bad operator '" + operator + "'");
        }
    }

    public void toStringIn(StringBuffer out) {
        out.append('(');
        left.toStringIn(out);
        // LE and GE are negative constants with no printable character, so they are spelled out;
        // `<` and `>` print as themselves.
        switch (operator) {
            case ExpressionParser.LE:
                out.append("<=");
                break;
            case ExpressionParser.GE:
                out.append(">=");
                break;
            default:
                out.append((char) operator);
                break;
        }
        right.toStringIn(out);
        out.append(')');
    }
}
