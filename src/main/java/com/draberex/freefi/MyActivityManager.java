/*
 * Keeps one process-wide map from a caller-chosen key to an Activity. Screens register themselves
 * on creation, can later be looked up by key, and can all be finished together by exit.
 */
package com.draberex.freefi;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class MyActivityManager {


    private Map<String,Activity> activityMap=new HashMap<>();
    private static MyActivityManager instance;
    private MyActivityManager(){}

    public static MyActivityManager getInstance(){
        if(instance==null){
            instance=new MyActivityManager();
        }
        return instance;
    }
    /**
     * A repeated key replaces the earlier activity, so only the latest one under that key can be
     * looked up or finished by exit.
     */
    public void addActivity(String className,Activity activity){
        activityMap.put(className,activity);
    }
    /**
     * Returns null when nothing was registered under the key.
     */
    public Activity getActivity(String className){
        Activity activity=activityMap.get(className);
        return activity;
    }
    /**
     * Finishes each registered activity but does not remove it from the map.
     */
    public void exit(){
        if(activityMap.size()>0){
            for (Map.Entry<String,Activity> activity:activityMap.entrySet()){
               Activity a=activity.getValue();
                a.finish();
            }
        }
    }
}
