/*
 * Checks under Robolectric's log shadow that LogUtils.e reaches the Android log only while the
 * shared Constants.LOG_LEVEL is at or below ERROR, with or without a throwable.
 */
package com.pelnetro.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.pelnetro.android.utils.constants.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {
    @After
    public void restore() {
        // LOG_LEVEL is static and shared by every test, so a leftover ASSERT would silence logging
        // in later tests.
        Constants.LOG_LEVEL = Log.VERBOSE;
    }

    @Test
    public void logsOnlyWhileLevelIsAtOrBelowError() {
        LogUtils.e("T", "shown");
        Constants.LOG_LEVEL = Log.ERROR;
        LogUtils.e("T", "also shown", new RuntimeException());
        Constants.LOG_LEVEL = Log.ASSERT;
        LogUtils.e("T", "hidden");
        LogUtils.e("T", "hidden", new RuntimeException());

        // Four calls were made, but the two at ASSERT were dropped, so tag T holds two entries in
        // call order.
        assertEquals(2, ShadowLog.getLogsForTag("T").size());
        assertEquals("shown", ShadowLog.getLogsForTag("T").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("T").get(1).throwable instanceof RuntimeException);
    }
}
