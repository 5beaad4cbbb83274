/*
 * Stand-in for the uni-app runtime SDK (DCloud's, served by no registry): only the members
 * that this plug-in and its host part call.
 */
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

/**
 * A native component: the runtime creates it, makes its host view and forwards the Activity's
 * lifecycle to it.
 */
public abstract class UniComponent<T extends View> {

    protected UniSDKInstance mUniSDKInstance;
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        mUniSDKInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    /** Makes the host view, as the runtime does once after creating the component. */
    public T createView() {
        mHost = initComponentHostView(mUniSDKInstance.getContext());
        return mHost;
    }

    public T getHostView() {
        return mHost;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mUniSDKInstance.fireEvent(type, params);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
