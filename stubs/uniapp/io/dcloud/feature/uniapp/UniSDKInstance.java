/*
 * Stand-in for the uni-app runtime SDK (DCloud's, served by no registry): only the members
 * that this plug-in and its host part call.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/**
 * One page of the uni-app runtime: its Context and where the events its components fire go.
 */
public class UniSDKInstance {

    /** The page's handlers of the component events. */
    public interface EventListener {
        void onEvent(String type, Map<String, Object> detail);
    }

    private static int nextId = 1;

    private final Context context;
    private final String instanceId;
    private EventListener eventListener;

    public UniSDKInstance(Context context) {
        this.context = context;
        this.instanceId = String.valueOf(nextId++);
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void fireEvent(String type, Map<String, Object> detail) {
        if (eventListener != null) {
            eventListener.onEvent(type, detail);
        }
    }
}
