package com.ralrafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: runs HostActivity under Robolectric with the calls given on the command line:
 * <ul>
 * <li>{@code Plugin method '[json args]'}: a plugin call, e.g. {@code FileLoadPlugin isFileExits '["cb1","/tmp/x"]'}</li>
 * <li>{@code result requestCode resultCode '{json extras}'}: the activity started with that request
 * code answers (string extras; arrays become string lists)</li>
 * <li>{@code install package}: the device has that app installed</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    private static final String ARGS = "host.args";
    private static final String SEPARATOR = "\u0001";

    public static void main(String[] args) {
        System.setProperty(ARGS, String.join(SEPARATOR, args));
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String joined = System.getProperty(ARGS, "");
        String[] args = joined.isEmpty() ? new String[0] : joined.split(SEPARATOR, -1);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (int i = 0; i < args.length; ) {
            if (args[i].equals("install")) {
                PackageInfo info = new PackageInfo();
                info.packageName = args[i + 1];
                shadowOf(host.getPackageManager()).installPackage(info);
                i += 2;
            } else if (args[i].equals("result")) {
                int requestCode = Integer.parseInt(args[i + 1]);
                for (ShadowActivity.IntentForResult next; (next = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
                    started.add(next);
                }
                for (ShadowActivity.IntentForResult s : started) {
                    if (s.requestCode == requestCode) {
                        shadowOf(host).receiveResult(s.intent, Integer.parseInt(args[i + 2]), extras(args[i + 3]));
                        started.remove(s);
                        break;
                    }
                }
                i += 4;
            } else {
                host.call(args[i], args[i + 1], new JSONArray(args[i + 2]));
                i += 3;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent extras(String json) throws Exception {
        Intent data = new Intent();
        JSONObject extras = new JSONObject(json);
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray list = extras.optJSONArray(key);
            if (list == null) {
                data.putExtra(key, extras.getString(key));
            } else {
                ArrayList<String> values = new ArrayList<>();
                for (int j = 0; j < list.length(); j++) {
                    values.add(list.getString(j));
                }
                data.putStringArrayListExtra(key, values);
            }
        }
        return data;
    }
}
