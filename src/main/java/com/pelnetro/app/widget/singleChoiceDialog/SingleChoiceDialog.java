/*
 * Builds an AlertDialog that lists strings, marks one row with a check icon, and on a tap runs a
 * callback and then closes. setSelectedIndex must be called before showSingleChoice, because the
 * index is copied into a new GenderAdapter when the dialog is shown.
 */
package com.pelnetro.app.widget.singleChoiceDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnetro.android.widget.R;

/**
 * 单选弹出框
 * 
 */
public class SingleChoiceDialog extends AlertDialog.Builder{

	private Context mContext;
	/**
	 * Row that shows the check icon. It is 0 unless setSelectedIndex is called; a value outside
	 * the list shows no check.
	 */
	private int mSelectedIndex = 0;

	public SingleChoiceDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 设置选中的index
	 * @param index
	 * @return
	 */
	public SingleChoiceDialog setSelectedIndex(int index){
		mSelectedIndex = index;
		return this;
	}

	/**
	 * 弹出单选对话框
	 * @param title
	 * @param items
	 * @param listener
	 */
	public void showSingleChoice(int title,String[] items,OnSingleChoiceClickListener listener){
		// The check icon comes from the adapter's copy of mSelectedIndex; the checked-item
		// argument given to the builder is always 0.
		setTitle(title).setSingleChoiceItems(new GenderAdapter(mContext,items,mSelectedIndex), 0, listener).show();
	}
	
	/**
	 * 点击的监听
	 *
	 */
	public static abstract class  OnSingleChoiceClickListener implements DialogInterface.OnClickListener{

		/**
		 * Subclasses supply only onItemSelected; the dialog is dismissed after it returns,
		 * whichever row was tapped.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onItemSelected(dialog,which);
			dialog.dismiss();
		}
		
		public abstract void onItemSelected(DialogInterface dialog, int which);
		
	}
	
	/**
	 * 提供数据源的适配器
	 *
	 */
	private class GenderAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String[] data;
		private int checkindex = 0;

		public GenderAdapter(Context context, String[] data,int selectedIndex) {
			this.mInflater = LayoutInflater.from(context);
			this.data = data;
			checkindex = selectedIndex;
		}

		public int getCount() {
			return data.length;
		}

		/**
		 * No item objects or ids are exposed; rows are built from data by position alone.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call. Only the row whose position equals checkindex
			// shows the icon; the others use INVISIBLE, which keeps the icon's space.
			View view = mInflater.inflate(R.layout.item_gender, null);
			TextView tvGender = (TextView) view.findViewById(R.id.tv_gender);
			tvGender.setText(data[position]);

			ImageView checked = (ImageView) view.findViewById(R.id.iv_check);
			checked.setVisibility(checkindex == position ? View.VISIBLE : View.INVISIBLE);

			return view;
		}
	}
}
