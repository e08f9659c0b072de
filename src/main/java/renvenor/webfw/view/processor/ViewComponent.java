package renvenor.webfw.view.processor;

import java.util.Map;

/**
 * A view component. A class implementing this interface represents
 * the logic of a view component.
 *
 * <p>A ViewComponent has a parent, which is also a ViewComponent,
 * and a fragment of children.
 *
 * <p>In order to generate its output, a ViewComponent receives a
 * series of attributes in {@link #execute}, that it can use to generate
 * the output it produces; it can also invoke its children.
 */
public interface ViewComponent {
	/** Sets the parent. */
	public void setParent(ViewComponent parent);

	/** Sets the children. */
	public void setChildren(ViewFragment children);

	/** Executes the component with the given attributes. */
	public void execute(Map<String,Object> attributes, ViewContext context) throws Exception;
}
