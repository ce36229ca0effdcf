/*
 * Keeps PendingTask objects by integer key in one static map shared by every instance.
 */
package app.pay.order;

import java.util.HashMap;
import java.util.Map;

public class PendingTaskRegistry {
	private static Map<Integer,PendingTask> tasks= new HashMap<Integer,PendingTask>();
	
	private static PendingTaskRegistry sInstance = null;
	
	public static PendingTaskRegistry getInstance(){
		if(sInstance == null){
			sInstance = new PendingTaskRegistry();
		}
		return sInstance;
	}
	
	/**
	 * A second register with the same key replaces the earlier task.
	 */
	public void register(int key,PendingTask task){
		tasks.put(key, task);
	}
	
	/**
	 * Returns null when the key is absent, and also when null was registered under it.
	 */
	public PendingTask get(int key){
		if(tasks.containsKey(key)){
			return tasks.get(key);
		}
		
		return null;
	}
	public void remove(int key){
		tasks.remove(key);
	}
}
