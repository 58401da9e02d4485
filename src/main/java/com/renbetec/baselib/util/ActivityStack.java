/*
 * Process-wide registry of activities, held in a static stack behind a lazily created singleton,
 * used to find and recreate a screen by its class.
 */
package com.renbetec.baselib.util;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    /**
     * Created on the first push; pop and recreateActivity assume at least one push has happened.
     */
    private static Stack<Activity> activityStack;
    private static ActivityStack instance;

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance(){
        if(instance == null){
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity){
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    public void pop(Activity activity){
        if(activity != null){
            activityStack.remove(activity);
        }
    }

    public void recreateActivity(Class<?> clazz) {
        int size = activityStack.size();
        for(int i=0; i<size; i++){
            Activity item = activityStack.get(i);
            // Exact class match only, so subclasses are skipped; only the first pushed match is
            // recreated.
            if(item != null && item.getClass().equals(clazz)){
                item.recreate();
                break;
            }
        }
    }

}
