/*
 * Lists alumni associations, each with a rounded head image, a name, an introduction and an apply
 * button whose clicks go to the listener passed in. Each bind tags both the name view and the
 * apply view with the row's SchoolAlumniMeeting, so both the row click and the button click can
 * recover the association. Images load through the shared ImageLoader, which must be configured
 * before the first getView.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.SchoolAlumniMeeting;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.List;

/**
 * 校友会列表。名称控件和申请按钮都以该行的 SchoolAlumniMeeting 为 tag：
 * 点击行由 SchoolFriendAddSchoolActivity 读名称的 tag，申请按钮交给 applyClickListener。
 */
public class SchoolFriendMeetingListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<SchoolAlumniMeeting> list;
	private View.OnClickListener applyClickListener;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public SchoolFriendMeetingListAdapter(Activity mActivity, List<SchoolAlumniMeeting> list,
			View.OnClickListener applyClickListener) {
		this.mActivity = mActivity;
		this.list = list;
		this.applyClickListener = applyClickListener;
		// The default group head is shown while loading, for an empty address and on failure.
		// Results are cached in memory and on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(10))
		.showImageOnLoading(R.drawable.bg_head_default_group_big)
		.showImageForEmptyUri(R.drawable.bg_head_default_group_big)
		.showImageOnFail(R.drawable.bg_head_default_group_big)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_school_friend_meeting_list, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.introduction = (TextView) convertView.findViewById(R.id.introduction);
			holder.apply = (TextView) convertView.findViewById(R.id.apply);
			// Set once when the row is created, since one listener serves every row. Which row was
			// tapped comes from the tag, which is rewritten below on each bind.
			holder.apply.setOnClickListener(applyClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SchoolAlumniMeeting meeting = list.get(position);
		holder.name.setText(meeting.getAlumniName());
		holder.introduction.setText(meeting.getIntroduction());
		// Example: head "upload/a.png" loads SERVER_URL + "/upload/a.png". An empty head passes
		// "", so the loader shows the default image instead of requesting the bare server address.
		String url = StringUtil.isEmpty(meeting.getHead()) ? "" : (AppEnvironmentConfig.SERVER_URL + File.separator + meeting.getHead());
		imageLoader.displayImage(url, holder.head, options);
		holder.name.setTag(meeting);
		holder.apply.setTag(meeting);
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		TextView introduction;
		TextView apply;
	}
}
