/*
 * Registry of screens by name, where each name may be defined once. A screen can inherit only from
 * a screen that is already registered, because addScreen looks the parent up at creation time.
 */
package renvenor.webfw.template.definitions;

import java.io.Serializable;
import java.util.Hashtable;

public class ScreenDefs implements Serializable
{
	private Hashtable<String, Screen> screenMap = new Hashtable<String, Screen>();
	
	public Screen addScreen(String name, String inherits)
	{
		if (screenMap.containsKey(name))
			throw new IllegalArgumentException("addScreen: Screen '" + name + "' is already defined.");
		
		Screen ancestor = null;
		
		// An unknown parent name makes getScreen throw, so nothing is stored under the new name.
		if (inherits != null)
			ancestor = getScreen(inherits);
		
		Screen screen = new Screen(name, ancestor);
		screenMap.put(name, screen);
		
		return screen;
	}
	
	public Screen getScreen(String name)
	{
		if (screenMap.containsKey(name))
			return screenMap.get(name);
		else
			throw new IllegalArgumentException("getScreen: Screen '" + name + "' is not defined in " + this.toString());
	}

	public boolean containsScreen(String name)
	{
		return screenMap.containsKey(name);
	}
	
	public String toString() {
		return "[Screens: screenMap=" + screenMap + "]";
	}
}
