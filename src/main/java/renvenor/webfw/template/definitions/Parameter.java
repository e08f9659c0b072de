package renvenor.webfw.template.definitions;

import java.io.Serializable;

/**
 * A screen parameter. A direct one is printed as text; any other value names a page (starting
 * with '/') or a screen definition to insert.
 */
public class Parameter implements Serializable
{
	private String	key;
	private String	value;
	private boolean	direct;
	
	public Parameter(String key, String value, boolean direct)
	{
		this.key = key;
		this.value = value;
		this.direct = direct;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getValue() {
		return value;
	}
	
	public boolean isDirect() {
		return direct;
	}
	
	public String toString() {
		return "[Parameter: key=" + key + ", value=" + value + ", direct=" + direct + "]";
	}
}
