/*
 * Shows transaction records in an expandable list. Each group is a label string from groupData,
 * and its children are the WebTrjnSimpleDTO records at the same index in childData, so both lists
 * must have matching indexes. A child row shows time, description, amount and balance, plus a red
 * dot when the record falls on today's date. Group rows and child rows each recycle their own
 * holder type. IDs are plain positions reported as unstable, and children cannot be selected.
 */
package com.beltanex.njmu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.WebTrjnSimpleDTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OneCardListAdapter extends BaseExpandableListAdapter {
	/**
	 * These empty lists are always replaced by the constructor's arguments, which are kept by
	 * reference.
	 */
	private List<String> groupData = new ArrayList<String>();

	private List<List<WebTrjnSimpleDTO>> childData = new ArrayList<List<WebTrjnSimpleDTO>>();

	private Activity mActivity;
	private LayoutInflater inflater;

	public OneCardListAdapter(Activity mActivity, List<String> groupData,
			List<List<WebTrjnSimpleDTO>> childData) {

		this.mActivity = mActivity;
		this.groupData = groupData;
		this.childData = childData;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Fails with an index exception when groupData has more entries than childData.
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_one_card_query_child,
					null);
			holder = new ViewHolder();
			holder.effectdate = (TextView) convertView
					.findViewById(R.id.effectdate);
			holder.sysname1 = (TextView) convertView
					.findViewById(R.id.propDescription);
			holder.ftranAmt = (TextView) convertView.findViewById(R.id.result);
			holder.fcardBalance = (TextView) convertView
					.findViewById(R.id.balance);
			holder.pointImage = (ImageView) convertView
					.findViewById(R.id.iv_point);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WebTrjnSimpleDTO dto = childData.get(groupPosition).get(childPosition);
		if (dto != null) {
			// effectdate must match the first pattern, year/month/day hour:minute:second. It is
			// reshown as the day of month followed by the Chinese day suffix and hour:minute, and
			// reduced to year/month/day for the today check.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd号 HH:mm");
			SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
			try {
				// The string is parsed twice, once for the day key and once for the shown time.
				String strDay = sdf3.format(sdf1.parse(dto.getEffectdate()));
				holder.effectdate.setText(sdf2.format(sdf1.parse(dto
						.getEffectdate())));
				holder.sysname1.setText(dto.getSysname1());
				// The amount is shown after a colon and yuan sign, and the balance after the
				// Chinese word for "balance".
				holder.ftranAmt.setText(":￥" + dto.getFtranAmt());
				holder.fcardBalance.setText("余额:" + dto.getFcardBalance());
				Date curDate = new Date(System.currentTimeMillis());

				// The day key comes from format, so it is not empty here; the red dot appears only
				// when it equals today's date in the same year/month/day form.
				if (StringUtil.notEmpty(strDay)) {
					if (strDay.equals(DateUtil.dateToString(curDate,
							"yyyy/MM/dd"))) {

						holder.pointImage
								.setBackgroundResource(R.drawable.ic_point_child_red);
					} else {
						holder.pointImage
								.setBackgroundResource(R.drawable.ic_point_child);
					}
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder gholder;
		if (convertView == null) {

			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_one_card_query_group,
					null);
			gholder = new GroupHolder();
			gholder.title = (TextView) convertView
					.findViewById(R.id.onecard_group_title);
			gholder.rel = (RelativeLayout) convertView
					.findViewById(R.id.rl_onecard_group_item);
			gholder.icon = (ImageView) convertView
					.findViewById(R.id.onecard_group_campus);
			convertView.setTag(gholder);
		} else {

			gholder = (GroupHolder) convertView.getTag();

		}
		
		// The group label is shown as is; the campus icon and layout held in the holder are not
		// changed here.
		String groupkey = groupData.get(groupPosition);
		
			gholder.title.setText(groupkey);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are positions, which shift when the lists change, so they are reported as unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupHolder {
		TextView title;
		RelativeLayout rel;
		ImageView icon;

	}

	class ViewHolder {
		TextView effectdate;
		TextView sysname1;
		TextView ftranAmt;
		TextView fcardBalance;
		ImageView pointImage;

	}

}
