/*
 * Assigns or removes a variable in the view context. A non-null value replaces any current value,
 * while a missing or null value removes the variable.
 */
package renvenor.webfw.view.components.base;

import java.util.Map;

import renvenor.webfw.view.processor.ViewComponentSupport;
import renvenor.webfw.view.processor.ViewContext;

/**
 * Podstawienie zmiennej
 * @parameter[required] var : String - nazwa zmiennej
 * @parameter[optional] value : Object - wartość przypisywana zmiennej, brak wartości usuwa zmienną
 */
public class SetComponent extends ViewComponentSupport
{
	public void execute(Map<String, Object> attributes, ViewContext context) throws Exception
	{
		String var = (String)attributes.get("var");
		Object value = attributes.get("value");

		if (value == null)
			context.remove(var);
		else
			context.put(var, value);
	}
	
	/**
	 * This variant refuses to overwrite an existing variable, and when value is null it leaves the
	 * context unchanged instead of removing the variable.
	 */
	public void OLD_execute(Map<String, Object> attributes, ViewContext context) throws Exception
	{
		String var = (String)attributes.get("var");
		Object value = attributes.get("value");
		
		if (context.get(var) != null)
			throw new IllegalArgumentException("Variable '" + var + "' is already defined");

		if (value != null)
			context.put(var, value);
	}
}
