/*
 * Activity that shows the report held by ErrorfeedbackMain as an expandable list of groups with
 * label and value rows. onCreate asks Convert for the group names and for a pair of per-group
 * label and value lists, passing the sysinfo flag from the intent to the detail conversion. Rows
 * labelled Running Apps, System Log or Event Log show an open icon instead of a value, and tapping
 * one opens ShowTextActivity with the label as the field name. The Back button just finishes.
 */
package com.melrolia.customerfeedback.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.customerfeedback.ErrorfeedbackMain;
import com.melrolia.customerfeedback.R;
import com.melrolia.customerfeedback.converter.Convert;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only preview of ErrorfeedbackMain's report as expandable groups. item_list holds child
 * labels and value_list holds child values, and both are indexed by the same group and child
 * positions.
 */
public class ErrorfeedbackPreview extends Activity {
	private Button btnBack;
	private Intent intent;
	private ArrayList<String> group_list;
	private ArrayList<List<String>> item_list;
	private ArrayList<List<String>> value_list;
	/**
	 * Holds two entries from ConvertToCateDetail: index 0 becomes item_list and index 1 becomes
	 * value_list.
	 */
	private ArrayList<ArrayList<List<String>>> finalresult;
	private ExpandableListView expandableListView;
	private String tag = "com.melrolia.ApplicationErrorReportReceiver.Preview";
	private Convert convert = null;
	private Boolean sysinfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		convert = new Convert();
		intent = getIntent();
		// getBoolean yields false when the sysinfo key is absent from the extras.
		sysinfo = intent.getExtras().getBoolean("sysinfo");
		setContentView(R.layout.errfbmainpreview);
		// With no report, all three lists start empty, so the adapter reports zero groups.
		if (ErrorfeedbackMain.getReport() != null) {
			finalresult = convert.ConvertToCateDetail(
					ErrorfeedbackMain.getReport(), sysinfo);
			group_list = convert.ConvertToCate(ErrorfeedbackMain.getReport());
			item_list = finalresult.get(0);
			value_list = finalresult.get(1);
		} else {
			group_list = new ArrayList<String>();
			item_list = new ArrayList<List<String>>();
			value_list = new ArrayList<List<String>>();
		}
		expandableListView = (ExpandableListView) findViewById(R.id.expendlist);
		MyExpandableListViewAdapter myExpandableListViewAdapter = new MyExpandableListViewAdapter(
				this);
		expandableListView.setAdapter(myExpandableListViewAdapter);
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Only the three log-style labels lead to a detail screen, matched by
						// exact label text in item_list. Returning false leaves the list's default
						// child-click handling in place.
						if ("Running Apps".equals(item_list.get(groupPosition)
								.get(childPosition))
								|| "System Log".equals(item_list.get(
										groupPosition).get(childPosition))
								|| "Event Log".equals(item_list.get(
										groupPosition).get(childPosition))) {
							Intent intent = new Intent(
									ErrorfeedbackPreview.this,
									ShowTextActivity.class);
							intent.putExtra("feedback.FIELD_NAME",
									item_list.get(groupPosition).get(
											childPosition));
							startActivity(intent);
						}
						return false;
					}
				});
		// setComponent must run before setComponentListener, otherwise btnBack is still null when
		// the listener is attached.
		setComponent();
		setComponentListener();
		Log.d(tag, "onCreate End");
	}

	private void setComponent() {
		btnBack = (Button) findViewById(R.id.btnBack);
	}

	private void setComponentListener() {
		btnBack.setOnClickListener(this.createBtnBackClickListener());
	}

	private View.OnClickListener createBtnBackClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ErrorfeedbackPreview.this.finish();
			}
		};
	}

	class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
		private Context context;

		public MyExpandableListViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			// The group count comes from group_list while child counts come from item_list, so
			// both must have one entry per group in the same order.
			return group_list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return item_list.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group_list.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return item_list.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder = null;
			// Rows are recycled through a holder saved as the view tag, so inflation and
			// findViewById happen only for new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.report_head, null);
				groupHolder = new GroupHolder();
				groupHolder.txt = (TextView) convertView
						.findViewById(R.id.textViewhead);
				convertView.setTag(groupHolder);

			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.txt.setText(group_list.get(groupPosition));

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ItemHolder itemHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.report, null);
				itemHolder = new ItemHolder();
				itemHolder.txthead = (TextView) convertView
						.findViewById(R.id.textView1);
				itemHolder.txtbody = (TextView) convertView
						.findViewById(R.id.textView2);
				itemHolder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}
			// Both branches set the head, body and image, so a recycled row never keeps the icon
			// or text of a different child.
			if ("Running Apps".equals(item_list.get(groupPosition).get(
					childPosition))
					|| "System Log".equals(item_list.get(groupPosition).get(
							childPosition))
					|| "Event Log".equals(item_list.get(groupPosition).get(
							childPosition))) {
				itemHolder.txthead.setText(item_list.get(groupPosition).get(
						childPosition));
				itemHolder.txtbody.setText(null);
				// The open icon is decoded from resources each time one of these rows is bound.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.lt_open2);
				itemHolder.img.setImageBitmap(bitmap);
			} else {
				itemHolder.img.setImageBitmap(null);
				itemHolder.txthead.setText(item_list.get(groupPosition).get(
						childPosition));
				itemHolder.txtbody.setText(value_list.get(groupPosition).get(
						childPosition));
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class GroupHolder {
		public TextView txt;
	}

	class ItemHolder {
		public TextView txthead;
		public TextView txtbody;
		public ImageView img;
	}
}
