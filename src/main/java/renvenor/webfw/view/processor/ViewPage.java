package renvenor.webfw.view.processor;

/** A single view page. */
public interface ViewPage {
	/**
	 * Run once per request with a pooled, already prepared context.
	 */
	public void execute(ViewContext context) throws ViewException;
}
