/*
 * Process-wide Application that owns a lazily created Volley RequestQueue and two activity
 * registries. One registry is an instance list ordered newest first; the other is a static map
 * keyed by tag. onCreate records the instance and its context, and getRequestQueue builds the
 * queue from that context on first use. Requests are tagged on enqueue so that
 * cancelPendingRequests can drop them by the same tag.
 */
package ixnozo.org.evaluationsystem.plapp.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationController extends Application{

	/**
	 * Default tag given to requests that arrive without one.
	 */
	public static final String TAG = "VolleyPatterns";
 	private RequestQueue mRequestQueue = null;
	private static ApplicationController sInstance;
	private Context appContext;
	/**
	 * Static, so it is shared across the process and survives independently of any instance.
	 */
	public static Map<String, Activity> activityMap = new HashMap<String, Activity>();
	
	// 存放各个Activity的集合列表
	private List<Activity> mActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		appContext = this;
	}
 
	public static synchronized ApplicationController getInstance() {
		if(sInstance == null){
			sInstance = new ApplicationController();
		}
		return sInstance;
	}
	
	public RequestQueue getRequestQueue(){
		
		if(mRequestQueue == null){
			// Created on first request rather than in onCreate; it uses appContext, which onCreate
			// sets.
			mRequestQueue = Volley.newRequestQueue(appContext);
		}
		return mRequestQueue;
	}
	
	public <T> void addToRequestQueue(Request<T> req, String tag){
		
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
		// requests.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}
	
	public <T> void addToRequestQueue(Request<T> req){
		
		req.setTag(TAG);
		getRequestQueue().add(req);
	}
 
	public void cancelPendingRequests(Object tag){
		
		// When no request has ever been queued there is nothing to cancel, and the call does
		// nothing.
		if(mRequestQueue != null){
			mRequestQueue.cancelAll(tag);
		}
	}
	
	/**
	 * 向ActivityList中加入Activity
	 * @param activity
	 */
	public void pushActivity(Activity activity) {
		// The contains check prevents duplicates, and inserting at index 0 keeps the most recent
		// activity first.
		if (!mActivityList.contains(activity)) {
			mActivityList.add(0, activity);
		}
	}

	/**
	 * 删除ActivityList中的Activity
	 * @param activity
	 */
	public void popActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * 获得ActivityList
	 * @return
	 */
	public List<Activity> getActivityList() {
		return mActivityList;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	 /**
	  * Reusing a tag replaces the activity stored earlier under it.
	  */
	 public static void addActivity(String tag, Activity activity) {
		 activityMap.put(tag, activity);
	 }
	
	/**
	 * Finishes every activity in the map and swallows any exception; the map entries themselves
	 * are left in place.
	 */
	public static void exit() {
		try {
			for (Activity activity : activityMap.values()) {
				activity.finish();
			}
		} catch (Exception e) {
		}
	}
}
