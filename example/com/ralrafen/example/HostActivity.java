/*
 * Stands in for the HTML5 runtime so plugins can run inside a Robolectric activity. call creates a
 * plugin by class name on its first use and invokes the named method reflectively, with this
 * object as the page. The same object answers as page, frame and app, so whatever a plugin reaches
 * through obtainFrameView or obtainApp lands back here. Callbacks and started activities are
 * printed to standard output and kept in lines, which tests compare. Activity results go first to
 * the registered listeners, then to every plugin created so far.
 */
package com.ralrafen.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Does the HTML5 runtime's part for the plugins, and no more: the page (IWebview), its frame and
 * its app. It creates each plugin by class name on its first call, calls methods as JavaScript
 * would, hands every activity result to the registered listeners and to each plugin, and prints
 * each callback and each activity that a call starts.
 */
public class HostActivity extends Activity implements IWebview, IFrameView, IApp {
    private static final String PLUGIN_PACKAGE = "com.pelnetro.H5PlusPlugin.";

    /** What the host printed, one line each. */
    public final List<String> lines = new ArrayList<>();
    /**
     * Kept in creation order, with one instance per class name for the activity's life, so plugin
     * state lasts across calls and results reach plugins in the order they were first called.
     */
    private final Map<String, StandardFeature> plugins = new LinkedHashMap<>();
    private final List<ISysEventListener> resultListeners = new ArrayList<>();

    /** Calls plugin.method(this, args) as JavaScript would; slot 0 of args is the callback id. */
    public void call(String plugin, String method, JSONArray args) throws Exception {
        // A name holding a dot is taken as a full class name; a bare one such as FileLoadPlugin
        // gets the package prefix.
        String className = plugin.contains(".") ? plugin : PLUGIN_PACKAGE + plugin;
        StandardFeature feature = plugins.get(className);
        if (feature == null) {
            // Needs a public no-argument constructor; a failure here propagates to the caller and
            // nothing is cached.
            feature = (StandardFeature) Class.forName(className).getConstructor().newInstance();
            plugins.put(className, feature);
        }
        // Only a public method taking exactly (IWebview, JSONArray) is found; an exception the
        // plugin throws arrives wrapped in InvocationTargetException.
        feature.getClass().getMethod(method, IWebview.class, JSONArray.class).invoke(feature, this, args);
    }

    private void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    @Override
    public void onCallback(String callbackId, int status, String message, boolean keepCallback) {
        // Prints "id OK message" or "id ERROR message"; keepCallback is not recorded, so each
        // callback on one id prints its own line.
        print(callbackId + " " + (status == JSUtil.OK ? "OK" : "ERROR") + " " + message);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Explicit intents print their component's class, implicit ones their action.
        String started = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
        print("started " + started + " " + requestCode);
        // The activity is still started normally, which lets the test shadow find and answer the
        // request.
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Object[] args = {requestCode, resultCode, data};
        // Iterates over a copy so a listener may unregister itself while it is being called.
        for (ISysEventListener listener : new ArrayList<>(resultListeners)) {
            listener.onExecute(ISysEventListener.SysEventType.onActivityResult, args);
        }
        try {
            // Looked up as a declared method and made accessible, so it can be called whatever its
            // access; invoke still dispatches to each plugin's override.
            Method forward = StandardFeature.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            forward.setAccessible(true);
            for (StandardFeature feature : plugins.values()) {
                forward.invoke(feature, requestCode, resultCode, data);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public IFrameView obtainFrameView() {
        return this;
    }

    @Override
    public IApp obtainApp() {
        return this;
    }

    @Override
    public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        // The type is ignored: every listener receives activity results, and one registered twice
        // is called twice.
        resultListeners.add(listener);
    }

    @Override
    public void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        resultListeners.remove(listener);
    }
}
