/*
 * Keeps one shared, lazily created list of listeners and sends change or refresh events to each of
 * them. Both notify methods skip null entries and do nothing until addListener has run once.
 */
package com.tormelin.setting;

import java.util.ArrayList;
import java.util.List;

public class ChangeNotifier {
	public static interface ChangeListener {
		void onRefresh();
		void onChange();
	}
	private static List<ChangeListener> listeners;
	
	public static void notifyChanged(){
		if(listeners == null){
			return;
		}
		// Walking from the last index down means a listener that removes itself during its
		// callback does not cause the next listener to be skipped.
		for(int i = listeners.size()-1 ; i >= 0 ; i--){
			ChangeListener listener = listeners.get(i);
			if(listener != null){
				listener.onChange();
			}
		}
	}

	public static void notifyRefresh(){
		if(listeners == null){
			return;
		}
		for(int i = listeners.size()-1 ; i >= 0 ; i--){
			ChangeListener listener = listeners.get(i);
			if(listener != null){
				listener.onRefresh();
			}
		}
	}
	
	public static void addListener(ChangeListener listener){
		if(listeners == null){
			listeners = new ArrayList<ChangeListener>();
		}
		listeners.add(listener);
	}
	
	public static void removeListener(ChangeListener listener){
		if(listeners == null){
			return;
		}
		listeners.remove(listener);
	}
}
