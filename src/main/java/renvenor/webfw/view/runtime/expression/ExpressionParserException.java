/*
 * Parse error thrown by ExpressionParser as a ViewReaderException; the two-argument form keeps the
 * underlying cause, such as the NumberFormatException from an out-of-range integer.
 */
package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewReaderException;

@SuppressWarnings("serial")
class ExpressionParserException extends ViewReaderException {

    public ExpressionParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExpressionParserException(String message) {
        super(message);
    }
}
