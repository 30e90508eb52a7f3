package com.hg.android.cocos2dx;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * The host activity: each screen runs as a child in its LocalActivityManager.
 */
public class Application extends ActivityGroup {

    protected static Application instance;

    private ViewGroup layout;

    public static Application getApplicationInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
    }

    /** Keeps the container that the ad module places its banner into. */
    public void setLayout(ViewGroup layout) {
        this.layout = layout;
    }
}
