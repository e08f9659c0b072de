package renvenor.webfw.view.runtime.expression;

import renvenor.webfw.view.processor.ViewException;

/**
 * Raised when an expression cannot be evaluated, for example when a method or property is not
 * defined on its target.
 */
@SuppressWarnings("serial")
public class EvalException extends ViewException {

    public EvalException(String message, Throwable cause) {
        super(message, cause);
    }

    public EvalException(String message) {
        super(message);
    }
}
