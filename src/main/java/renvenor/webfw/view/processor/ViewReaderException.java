/*
 * Raised when a view page cannot be read or obtained, optionally wrapping a cause.
 */
package renvenor.webfw.view.processor;

public class ViewReaderException extends ViewException {
	public ViewReaderException(String message, Throwable cause) { super(message,cause); }
	public ViewReaderException(String message) { super(message); }
}
