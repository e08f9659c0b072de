package renvenor.webfw.view.components.base;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import renvenor.webfw.view.processor.ViewComponentSupport;
import renvenor.webfw.view.processor.ViewContext;

/**
 * Iteracja po elementach lub po zakresie liczb
 * @parameter[required] var : String - nazwa zmiennej
 * @parameter[optional] items : Collection, Iterator lub Enumeration - elementy do iterowania
 * @parameter[optional] begin : Integer - początek zakresu, gdy nie podano items
 * @parameter[optional] end : Integer - koniec zakresu (włącznie), gdy nie podano items
 */
public class ForEachComponent extends ViewComponentSupport
{
	/**
	 * The loop variable must not already be set. With items absent, begin and end are both
	 * required and give an inclusive range: begin 1, end 3 gives 1, 2, 3. An items key that is
	 * present but null iterates nothing.
	 */
	@Override
	public void execute(Map<String, Object> attributes, ViewContext context) throws Exception
	{
		String var = (String)attributes.get("var");
		
		if (context.get(var) != null)
			throw new IllegalArgumentException("Variable '" + var + "' is already defined");
		
		Integer begin = (Integer)attributes.get("begin");
		Integer end = (Integer)attributes.get("end");
		Object items = attributes.get("items");
		
		// Zmienna powinna zostać usunięta, nawet gdy przetwarzanie wywali wyjątek
		try
		{
			if (items == null)
			{
				if (!attributes.containsKey("items"))
					processSubrange(var, begin, end, context);
			}
			else if (items instanceof Collection)
			{
				processCollection(var, (Collection<?>)items, context);
			}
			else if (items instanceof Iterator)
			{
				// An iterator is consumed by the loop and cannot be looped over again.
				processIterator(var, (Iterator<?>)items, context);
			}
			else if (items instanceof Enumeration)
			{
				processEnumeration(var, (Enumeration<?>)items, context);
			}
			else {
				throw new IllegalArgumentException("Items must be Collection, Iterator or Enumeration");
			}
		}
		finally
		{
			context.remove(var);
		}
	}

	protected void processSubrange(String var, Integer begin, Integer end, ViewContext context) throws Exception
	{
		for (int i = begin; i <= end; i++)
		{
			context.put(var, new Integer(i));
			children.invoke(context);
		}
	}
	
	protected void processCollection(String var, Collection<?> items, ViewContext context) throws Exception
	{
		Iterator<?> i = items.iterator();
		
		processIterator(var, i, context);
	}
	
	protected void processIterator(String var, Iterator<?> i, ViewContext context) throws Exception
	{
		while (i.hasNext())
		{
			// The same context entry is overwritten on each pass, so children see only the current
			// element.
			context.put(var, i.next());
			children.invoke(context);
		}
	}
	
	protected void processEnumeration(String var, Enumeration<?> items, ViewContext context) throws Exception
	{
		while (items.hasMoreElements())
		{
			context.put(var, items.nextElement());
			children.invoke(context);
		}
	}
}
