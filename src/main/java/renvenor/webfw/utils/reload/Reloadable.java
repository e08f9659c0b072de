/*
 * Base for objects that reload when something they depend on changes. synchro first synchronises
 * every dependency and takes the latest of their times. It then reloads this object if it was
 * never loaded (lastModified 0) or is older than that time, and returns its own time so a parent
 * can compare against it.
 */
package renvenor.webfw.utils.reload;

import java.util.Vector;

public abstract class Reloadable
{
	private Vector<Reloadable> dependencies;
	
	public final void addDependency(Reloadable d)
	{
		if (dependencies == null)
			dependencies = new Vector<Reloadable>();
			
		dependencies.add(d);
	}
	
	public final long dependenciesTime() throws Exception
	{
		long result = 0;
		
		if (dependencies != null)
			for (int i = dependencies.size() - 1; i >= 0; i--)
			{
				long dep_time = dependencies.get(i).synchro();
				if (dep_time > result)
					result = dep_time;
			}
		
		return result;
	}
	
	public final long synchro() throws Exception
	{
		long dep_time = dependenciesTime();
			
		if (lastModified() == 0 || lastModified() < dep_time)
			reload();

		return lastModified();
	}
	
	protected abstract long lastModified();
	
	protected abstract void reload() throws Exception;
}
