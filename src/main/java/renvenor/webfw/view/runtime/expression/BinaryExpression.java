/*
 * Evaluates an arithmetic or bitwise operator on two operand expressions. The operand values'
 * runtime types decide whether double, long or int arithmetic is used. The operator is the token
 * character code passed in by ExpressionParser.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewContext;

public class BinaryExpression extends Expression {

    /**
     * Character code of `+`, `-`, `*`, `/`, `%`, `&` or `|`; toStringIn writes it back as that
     * character.
     */
    int operator;
    Expression left;
    Expression right;

    public BinaryExpression(int op, Expression l, Expression r) {
        operator = op;
        left = l;
        right = r;
    }

    public Object evaluate(ViewContext context) throws EvalException {
        // Both operands are evaluated, left first, before the null check.
        Object left_v = left.evaluate(context);
        Object right_v = right.evaluate(context);
        // A null on either side makes the whole result null instead of throwing.
        if (left_v == null || right_v == null) {
            return null;
        }
        // double ?
        if (left_v instanceof Double || left_v instanceof Float
                || right_v instanceof Double || right_v instanceof Float) {
            // A Double or Float on either side widens both to double, so 7 / 2.0 gives Double 3.5.
            // A non-Number operand throws ClassCastException at the cast.
            return new Double(
                    evaluate_double(
                    ((Number) left_v).doubleValue(),
                    ((Number) right_v).doubleValue()));
        }
        // long ?
        if (left_v instanceof Long || right_v instanceof Long) {
            // Otherwise a Long on either side gives long arithmetic, so 5L + 1 gives Long 6.
            return new Long(
                    evaluate_long(
                    ((Number) left_v).longValue(),
                    ((Number) right_v).longValue()));
        }
        // int 
        return new Integer(
                evaluate_int(
                ((Number) left_v).intValue(),
                ((Number) right_v).intValue()));
    }

    /**
     * Every other Number, such as Integer, Short or Byte, reaches here through intValue, so 7 / 2
     * gives Integer 3. Results wrap on overflow as Java int arithmetic does, and `/` or `%` by
     * zero throws ArithmeticException.
     */
    private int evaluate_int(int left_v, int right_v) throws EvalException {
        switch (operator) {
            case '+':
                return left_v + right_v;
            case '-':
                return left_v - right_v;
            case '*':
                return left_v * right_v;
            case '/':
                return left_v / right_v;
            case '&':
                return left_v & right_v;
            case '|':
                return left_v | right_v;
            case '%':
                return left_v % right_v;
            default:
                throw new IllegalStateException("Bad operator '" + operator + "'");
        }
    }

    private long evaluate_long(long left_v, long right_v) throws EvalException {
        switch (operator) {
            case '+':
                return left_v + right_v;
            case '-':
                return left_v - right_v;
            case '*':
                return left_v * right_v;
            case '/':
                return left_v / right_v;
            case '&':
                return left_v & right_v;
            case '|':
                return left_v | right_v;
            case '%':
                return left_v % right_v;
            default:
                throw new IllegalStateException("Bad operator '" + operator + "'");
        }
    }

    /**
     * There is no `&` or `|` case for doubles, so 1.5 & 1 reaches the default and throws
     * IllegalStateException. Dividing by zero gives Infinity or NaN instead of throwing.
     */
    private double evaluate_double(double left_v, double right_v) throws EvalException {
        switch (operator) {
            case '+':
                return left_v + right_v;
            case '-':
                return left_v - right_v;
            case '*':
                return left_v * right_v;
            case '/':
                return left_v / right_v;
            case '%':
                return left_v % right_v;
            default:
                throw new IllegalStateException("Bad operator '" + operator + "'");
        }
    }

    public void toStringIn(StringBuffer out) {
        out.append('(');
        left.toStringIn(out);
        out.append((char) operator);
        right.toStringIn(out);
        out.append(')');
    }
}
