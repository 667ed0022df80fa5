/*
 * Shows an alert dialog whose body is a tip text and a checkbox, and reports the checkbox state
 * with each button click. showDialog inflates the layout, fills it from string resource ids, and
 * links both buttons to an abstract listener. The listener receives the dialog, the button id and
 * whether the box was ticked.
 */
package com.pelnetro.app.widget.DialogWithCheckBox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnetro.android.widget.R;

public class DialogWithCheckBox extends AlertDialog.Builder {
	private Context mContext;

	public DialogWithCheckBox(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Every int argument is a string resource id passed to the resource-id overloads of setText,
	 * setTitle and the button setters.
	 */
	public void showDialog(int title, int content, int checkContent,
			int confirm, int cancle,
			final DialogWithCheckBoxClickListener clickListener) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
				mContext).inflate(R.layout.show_checkbox_dialog, null);
		TextView tv = (TextView) linearLayout
				.findViewById(R.id.tv_dialog_tip_content);
		tv.setText(content);
		// It is declared final so the anonymous click handlers can read its state when a button is
		// pressed rather than when the dialog is built.
		final CheckBox noTipsAgain = (CheckBox) linearLayout
				.findViewById(R.id.cb_no_tips_again);
		noTipsAgain.setText(checkContent);
		// Each call sets the title, view and buttons again on this same builder, then creates and
		// shows a new dialog at once.
		setTitle(title)
				.setView(linearLayout)
				.setPositiveButton(confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clickListener.onPositiveClick(dialog, which,
										noTipsAgain.isChecked());
							}
						})
				.setNegativeButton(cancle,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clickListener.onNegativeClick(dialog, which,
										noTipsAgain.isChecked());
							}
						}).create().show();
	}

	/**
	 * The boolean argument is the checkbox state at the moment of the click.
	 */
	public static abstract class DialogWithCheckBoxClickListener {
		public abstract void onPositiveClick(DialogInterface arg0, int arg1,
				boolean is);

		public abstract void onNegativeClick(DialogInterface arg0, int arg1,
				boolean is);
	}
}
