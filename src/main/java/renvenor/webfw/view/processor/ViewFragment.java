package renvenor.webfw.view.processor;

/**
 * Body of a component, invoked by that component with the current context.
 */
public interface ViewFragment {
	/**
	 * Invokes the fragment with the given context.
	 */
	public void invoke(ViewContext context) throws Exception;
}
