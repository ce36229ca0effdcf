/*
 * Static helpers over the sessions stored by UserSessionDao: clearing the auto-login flag, finding
 * the first auto-login session, reading the logged-in session, listing remembered account names
 * and saving a session. Each call creates a new DAO and reloads the list, so results reflect
 * storage at call time.
 */
package com.tormelin.zone.sessionmanage;

import android.content.Context;

import java.util.List;

public class SessionUtils {

	/**
	 * Turns off auto-login on each stored session that has it and saves only those changed;
	 * afterwards getActiveSession returns null until a session is saved with auto-login 1.
	 */
	public static void deactivateAll() {
 		UserSessionDao dao = new UserSessionDao();
		List<UserSession2> list = dao.loadAllSessions();
		for(int i=list.size()-1;i>=0;i--) {
			if(list.get(i).getAutoLogin() == 1) {
				list.get(i).setAutoLogin(0);
				dao.saveSession(list.get(i));
			}
		} 
	}
	
	/**
	 * Returns the first session in load order with auto-login 1, or null when there is none or the
	 * list is empty.
	 */
	public static UserSession2 getActiveSession(Context context) {
		UserSessionDao dao = new UserSessionDao();
		List<UserSession2> list = dao.loadAllSessions(); 
		for(int i=0;i<list.size();i++) { 
			if(list.get(i).getAutoLogin() == 1) {
				return list.get(i);
			}
		}
		return null;
	}
	
	public static UserSession2 getCurrentSession(Context context) {
		UserSessionDao dao = new UserSessionDao();
		return dao.loadLoginSession();
	}  
	
	public static String[] getSessionNames(Context context) {
		UserSessionDao dao = new UserSessionDao();
		
		List<UserSession2> list = dao.loadAllSessions();
		
		for(int i=0;i<list.size();i++) {
			if(list.get(i).getRemember() == 0) {
				list.remove(i);
				// Steps the index back after a removal so the element that slid into slot i is not
				// skipped; for example, flags [0,0,1] leave one entry.
				i--;
			}
		}
		
		String[] arr = new String[list.size()];
		for(int i=0;i<list.size();i++) {
			arr[i] = list.get(i).getAccount();
		}
		return arr;
	}
	
	public static void persistSession(UserSession2 session,Context context) {
		UserSessionDao dao = new UserSessionDao();
		dao.saveSession(session);
	} 
	
}
