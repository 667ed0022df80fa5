/*
 * Drives two dialog helpers inside a Robolectric activity and reads each shown AlertDialog back
 * through ShadowAlertDialog. The single-choice dialog is checked for which row shows its check
 * mark and for reporting, then closing, on a row tap. The check-box dialog is checked for its
 * resolved texts and for passing the box's current state to whichever button callback fires.
 */
package com.pelnetro.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnetro.android.widget.R;
import com.pelnetro.app.widget.DialogWithCheckBox.DialogWithCheckBox;
import com.pelnetro.app.widget.singleChoiceDialog.SingleChoiceDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void singleChoiceMarksTheSelectedRowAndReportsTheTappedOne() {
        // A one-element array lets the anonymous listener record the index, since captured locals
        // must be effectively final.
        final int[] picked = {-1};
        new SingleChoiceDialog(activity).setSelectedIndex(1).showSingleChoice(R.string.photo,
                new String[] {"男", "女", "保密"}, new SingleChoiceDialog.OnSingleChoiceClickListener() {
                    @Override
                    public void onItemSelected(DialogInterface dialog, int which) {
                        picked[0] = which;
                    }
                });
        // Idling the main looper lets the dialog show and the list lay out its rows before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as checked when its check image is visible; a star marks it so one list
            // shows both labels and selection.
            boolean checked = row.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE;
            rows.add(((TextView) row.findViewById(R.id.tv_gender)).getText() + (checked ? "*" : ""));
        }
        // Only the row at index 1, the one passed to setSelectedIndex, carries the star.
        assertEquals(Arrays.asList("男", "女*", "保密"), rows);

        // A row tap alone reports index 2 and dismisses the dialog, with no confirm button
        // involved.
        shadowOf(list).performItemClick(2);
        assertEquals(2, picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkBoxDialogReportsTheBoxToEachButton() {
        final List<String> heard = new ArrayList<>();
        DialogWithCheckBox.DialogWithCheckBoxClickListener listener = new DialogWithCheckBox.DialogWithCheckBoxClickListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which, boolean is) {
                heard.add("ok " + is);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which, boolean is) {
                heard.add("cancel " + is);
            }
        };
        // A fresh dialog per pass: positive with the box untouched, then negative after ticking it
        // once.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            new DialogWithCheckBox(activity).showDialog(R.string.photo, R.string.preview, R.string.video,
                    android.R.string.ok, android.R.string.cancel, listener);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The tip text and box label are resolved from the string ids passed to showDialog.
            assertEquals("预览", ((TextView) dialog.findViewById(R.id.tv_dialog_tip_content)).getText().toString());
            CheckBox box = (CheckBox) dialog.findViewById(R.id.cb_no_tips_again);
            assertEquals("视频", box.getText().toString());
            if (button == AlertDialog.BUTTON_NEGATIVE) {
                box.performClick();
            }
            dialog.getButton(button).performClick();
            // Runs work posted by the click before the next pass builds another dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each callback receives the box state at the moment of the click: false for OK, true for
        // cancel.
        assertEquals(Arrays.asList("ok false", "cancel true"), heard);
    }
}
