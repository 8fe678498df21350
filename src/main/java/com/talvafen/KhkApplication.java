/*
 * Process-wide singleton that holds session values such as passport data, card numbers and user
 * details, plus helper objects stored by name. It also keeps a registry of open activities.
 * Activities are tracked twice: in a list used to finish all of them, and in a map keyed by simple
 * class name used for lookup.
 */
package com.talvafen;

import android.app.Activity;
import android.app.Application;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class KhkApplication extends Application {

	private List<Activity> activityList = new LinkedList<Activity>();
	private Map<String, Activity> activityMap = new HashMap<String, Activity>();
	private HashMap<String, Object> crmList = new HashMap<String, Object>();

	public final int PTEDE_TIME = 1200;

	public final int POINT_NUM = 30;

	public final int LINE_NUM = 3;

	public String passportId = "0";

	public String passportRandCode = "";

	public String customerID = "0";// 客户id
	
	public String appName = "卡互卡互动";
	
	public boolean isRecharge = false;
	
	public String khkCard = "";
	
	public String bocCard = "";
	
	public String caCard = "";
	
	public String realUserCName = "";
	
	public String realUserMoney = "";
	
	public String realUserIDCard = "";
	
	public String realUserTureName = "";

	private static KhkApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Setting instance here makes getInstance return the running application.
		instance = this;
	}

	public static KhkApplication getInstance() {
		if (instance == null) {
			// Before onCreate runs, a plain instance is constructed instead, holding only the
			// field defaults.
			instance = new KhkApplication();
		}
		return instance;
	}

	public void addCrmClass(String name, Object crmClass) {
		crmList.put(name, crmClass);
	}

	public Object getCrmClass(String name) {
		if (crmList.containsKey(name))
			return crmList.get(name);
		return null;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);

		String actName = activity.getClass().getSimpleName(); // 获取activity类名简单

		// The map keeps only the newest activity of each class, while the list keeps every one
		// added.
		if (activityMap.containsKey(actName)) {
			activityMap.remove(actName);
		}
		activityMap.put(actName, activity);
	}

	public void removeActivity(Activity activity) {
		// Removes every occurrence from the list and the first map entry holding this activity.
		activityList.removeAll(Collections.singleton(activity));
		activityMap.values().remove(activity);
	}

	public Activity getActivity(String actName) {
		if (activityMap.containsKey(actName))
			return activityMap.get(actName);
		return null;
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Finishes all tracked activities and then ends the process.
		System.exit(0);
	}

	public void close() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}
	
	
	public Thread getDownloadThread()
	{
		return new Thread();
	}
	
	
	
}
