/*
 * Thread-safe bounded stack of reusable objects. get returns the object most recently put, or null
 * when the pool is empty. put silently drops objects once capacity is reached.
 */
package renvenor.webfw.utils.pool;

import java.util.Vector;

public class Pool<T>
{
	private Vector<T>	memory = new Vector<T>();
	private int			capacity;
	
	public Pool(int cap) {
		capacity = cap;
	}
	
	public synchronized T get()
	{
		if (memory.size() == 0)
			return null;
		else
			return memory.remove(memory.size() - 1);
	}
	
	public synchronized void put(T obj)
	{
		if (memory.size() < capacity)
			memory.addElement(obj);
	}
}
