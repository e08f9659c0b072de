package renvenor.webfw.view.processor;

/**
 * Thrown when a view page cannot be read or executed.
 */
public class ViewException extends Exception {
	public ViewException(String message, Throwable cause) { super(message,cause); }
	public ViewException(String message) { super(message); }
}
