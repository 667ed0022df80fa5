/*
 * Drives AuthPlugin and SharePlugin through HostActivity and plays the platform apps by hand. Each
 * login or share starts an activity for result. answer takes the oldest request not yet answered
 * and returns a result through onActivityResult, which HostActivity passes to the plugins. The
 * tests check the started intent's extras and the last callback line, and the order of answers
 * follows the order of requests.
 */
package com.pelnetro.H5PlusPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralrafen.example.HostActivity;
import com.ralrafen.qzc.wxapi.WXEntryActivity;
import com.ralrafen.qzc.wxapi.WXPayEntryActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareAuthTest {
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

    /**
     * Adds the package to Robolectric's package manager, so a lookup of it succeeds; without it,
     * the WEIXIN calls fail at once.
     */
    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(host.getPackageManager()).installPackage(info);
    }

    /**
     * The JSON array's slot 0 is the callback id, as in HostActivity.call.
     */
    private void call(String plugin, String method, Object... args) throws Exception {
        host.call(plugin, method, new JSONArray(Arrays.asList(args)));
    }

    /** The platform's app answers the request that the plugin started last. */
    private Intent answer(int resultCode, String... extras) {
        // Throws a NullPointerException when nothing was started, so every answer needs a request
        // behind it.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        // Extras come as name, value pairs: ("uid", "u") gives one extra.
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        shadowOf(host).receiveResult(request, resultCode, data);
        return request;
    }

    private String last() {
        return host.lines.get(host.lines.size() - 1);
    }

    @Test
    public void wxLoginAuthorisesThenReturnsTheProfileWithTheToken() throws Exception {
        installWeChat();
        // Login takes two steps: an authorisation answered with a token, then a profile request;
        // the callback merges the profile with the token.
        call("AuthPlugin", "wxLogin", "cb");
        Intent authorise = answer(Activity.RESULT_OK, "access_token", "T1");
        assertEquals("com.tencent.mm", authorise.getPackage());
        assertEquals("WEIXIN", authorise.getStringExtra("platform"));
        answer(Activity.RESULT_OK, "nickname", "N");
        assertTrue(last().startsWith("cb OK "));
        JSONObject profile = new JSONObject(last().substring("cb OK ".length()));
        // Exactly two keys: nickname from the profile and access_token from the first answer.
        assertEquals(2, profile.length());
        assertEquals("N", profile.getString("nickname"));
        assertEquals("T1", profile.getString("access_token"));
    }

    @Test
    public void weChatMissingIsReportedAtOnce() throws Exception {
        // With the app absent, each call reports its error line and starts nothing.
        call("AuthPlugin", "wxLogin", "a");
        call("SharePlugin", "wxShare", "b", "t", "x", "", "http://u");
        call("SharePlugin", "wxCircleShare", "c", "t", "x", "", "http://u");
        assertEquals(Arrays.asList("a ERROR 未安装微信", "b ERROR 抱歉，您还没有安装微信", "c ERROR 抱歉，您还没有安装微信"), host.lines);
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void sinaLoginReportsEachEnding() throws Exception {
        // Four endings: both answers OK, a cancel at the first step, OK then a cancel at the
        // second step, and another result code at the first step.
        call("AuthPlugin", "sinaLogin", "s");
        assertEquals("SINA", answer(Activity.RESULT_OK, "access_token", "S").getStringExtra("platform"));
        answer(Activity.RESULT_OK, "uid", "u");
        // Unlike the WEIXIN login, the reported profile carries only its own fields, not the
        // token.
        assertEquals("s OK {\"uid\":\"u\"}", last());
        call("AuthPlugin", "sinaLogin", "s");
        answer(Activity.RESULT_CANCELED);
        assertEquals("s ERROR 用户取消", last());
        call("AuthPlugin", "sinaLogin", "s");
        answer(Activity.RESULT_OK);
        answer(Activity.RESULT_CANCELED);
        assertEquals("s ERROR 取消登录", last());
        call("AuthPlugin", "sinaLogin", "s");
        answer(Activity.RESULT_FIRST_USER);
        assertEquals("s ERROR 登录失败", last());
    }

    @Test
    public void sharesCarryTheirContentAndReportTheAnswer() throws Exception {
        installWeChat();
        // For wxShare the second argument lands in the text extra and the third in title.
        call("SharePlugin", "wxShare", "w", "Title", "", "null", "http://t");
        Intent request = answer(Activity.RESULT_OK);
        assertEquals("Title", request.getStringExtra("text"));
        assertEquals("", request.getStringExtra("title"));
        assertEquals("WEIXIN", request.getStringExtra("platform"));
        assertEquals("http://t", request.getStringExtra("target_url"));
        // Even with "null" as the image, an image extra is attached.
        assertNotNull(request.getParcelableExtra("image"));
        assertEquals("w OK 分享成功", last());

        call("SharePlugin", "wxCircleShare", "c", "Title", "null", "", "http://t");
        request = answer(Activity.RESULT_CANCELED);
        assertEquals("WEIXIN_CIRCLE", request.getStringExtra("platform"));
        assertEquals("Title", request.getStringExtra("title"));
        // For the circle share, title and text both carry "Title" while the third argument is
        // "null".
        assertEquals("Title", request.getStringExtra("text"));
        assertEquals("c ERROR 取消分享", last());

        call("SharePlugin", "sinaShare", "s", "T", "", "http://img/p.png", "http://t");
        request = answer(Activity.RESULT_FIRST_USER);
        // The SINA share targets its app by package and passes the image as a URL rather than a
        // bitmap.
        assertEquals("com.sina.weibo", request.getPackage());
        assertEquals("", request.getStringExtra("text"));
        assertEquals("http://img/p.png", request.getStringExtra("image_url"));
        assertEquals("s ERROR 分享失败", last());
    }

    @Test
    public void weChatCallbackScreensStartFromTheManifestAndFinish() throws Exception {
        // Both callback screens must be exported in the manifest and finish right after setup.
        for (Class<? extends Activity> screen : Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class)) {
            assertTrue(host.getPackageManager().getActivityInfo(new ComponentName(host, screen), PackageManager.GET_META_DATA).exported);
            assertTrue(Robolectric.buildActivity(screen).setup().get().isFinishing());
        }
    }
}
