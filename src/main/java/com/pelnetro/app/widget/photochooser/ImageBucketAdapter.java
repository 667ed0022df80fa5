/*
 * Spinner adapter for the album list. The closed spinner shows the chosen bucket's name and count,
 * and the open list adds a check mark at checkedIndex, which the owner sets when the choice
 * changes.
 */
package com.pelnetro.app.widget.photochooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

/**
 * 相册下拉列表的适配器: each bucket's name and count; the open list checks the chosen one.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<ImageBucket> buckets;
	/**
	 * Starts at 0, the all-items bucket from AlbumHelper.
	 */
	private int checkedIndex = 0;

	public ImageBucketAdapter(Context context, List<ImageBucket> buckets) {
		this.inflater = LayoutInflater.from(context);
		this.buckets = buckets;
	}

	public void setCheckedIndex(int checkedIndex) {
		this.checkedIndex = checkedIndex;
		// Redraws the open list so the check mark moves.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return buckets == null ? 0 : buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this platform layout's root is a CheckedTextView.
		CheckedTextView view = (CheckedTextView) bind(position, convertView, parent,
				android.R.layout.simple_spinner_dropdown_item);
		view.setChecked(position == checkedIndex);
		return view;
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
		ImageBucket bucket = buckets.get(position);
		// Rows read like "Camera (12)".
		view.setText(bucket.getBucketName() + " (" + bucket.getCount() + ")");
		return view;
	}
}
