/*
 * Holds one screen definition: a name, a template path and a parameter table keyed by parameter
 * key. A screen built with a parent starts with the parent's template and a copy of its parameter
 * table. Later addParameter calls can then replace inherited keys without touching the parent's
 * table.
 */
package renvenor.webfw.template.definitions;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

public class Screen implements Serializable
{
	private String							name = null;
	private String							template = null;
	private Hashtable<String, Parameter>	parameters;
	
	public Screen(String name, Screen inherits)
	{	
		this.name = name;
		if (inherits == null)
			parameters = new Hashtable<String, Parameter>();
		else
		{
			template = inherits.getTemplate();
			parameters = new Hashtable<String, Parameter>(inherits.getParameters());
		}
	}
	
	public void setTemplate(String template) {
		this.template = template;
	}
	
	public void addParameter(Parameter param)
	{
		if (parameters.containsKey(param.getKey()))
			parameters.remove(param.getKey());
		
		parameters.put(param.getKey(), param);
	}
	
	public String getName() {
		return name;
	}
	
	public String getTemplate() {
		return template;
	}
	
	public Map<String, Parameter> getParameters() {
		// Returns the live table, not a copy, so a caller's changes alter this screen.
		return parameters;
	}
	
	public Parameter getParameter(String key) {
		return parameters.get(key);
	}
	
	public String toString() {
		return "[Screen: name=" + name + ", template=" + template + ", parameters=" + parameters + "]\n";
	}
}
