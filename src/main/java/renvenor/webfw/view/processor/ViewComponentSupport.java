/*
 * Stores the parent and children given through the setters so subclasses can invoke children from
 * execute; both stay null until set.
 */
package renvenor.webfw.view.processor;

/**
 * Convenience base class for ViewComponents
 * @see ViewComponent
 */
public abstract class ViewComponentSupport implements ViewComponent {
	protected ViewComponent parent;
	protected ViewFragment children;

	public void setParent(ViewComponent parent_comp) { parent = parent_comp; }
	public void setChildren(ViewFragment child_frag) { children = child_frag; }
}
