/*
 * Runs the component's children only when the test attribute evaluates to true.
 * Expression.evaluateBoolean does the conversion of the attribute value to a boolean.
 */
package renvenor.webfw.view.components.base;

import java.util.Map;

import renvenor.webfw.view.processor.ViewComponentSupport;
import renvenor.webfw.view.processor.ViewContext;
import renvenor.webfw.view.runtime.expression.Expression;

/**
 * Warunkowe wstawienie treści
 * @parameter[required] test : Boolean - warunek wstawienia treści
 */
public class IfComponent extends ViewComponentSupport
{
	public void execute(Map<String, Object> attributes, ViewContext context) throws Exception
	{
		Object	test = attributes.get("test");
		boolean	result = Expression.evaluateBoolean(test);
		
		if (result)
			children.invoke(context);
	}
}
