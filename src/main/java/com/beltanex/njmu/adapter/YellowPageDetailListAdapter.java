/*
 * Shows one yellow-page entry as a flat list. The constructor expands each YellowPageDetailDto
 * into a title row, then one row per non-empty phone number and one per non-empty short number.
 * getView picks a layout by the row's class. Two view types keep title and phone layouts in
 * separate recycle pools, so a recycled view always matches its new row. Tapping a phone row opens
 * the dialer with that number.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.YellowPageDetailDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 黄页详情列表适配器：每个科室一行标题（联系人、地址），其下每个电话、短号一行，点击电话行打开拨号界面
 */
public class YellowPageDetailListAdapter extends BaseAdapter {

	/**
	 * Row type codes returned by getItemViewType; they must stay between 0 and getViewTypeCount()
	 * - 1.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_TEL = 1;

	private Activity mActivity;
	/** 展开后的行：YellowPageDetailDto为标题行，String[]{标签, 号码}为电话行 */
	private List<Object> rows = new ArrayList<Object>();

	/**
	 * Builds rows once, and a null list gives an empty adapter. Example: a department with phones
	 * {"a", "", "b"} and null short numbers yields three rows: the dto, {"电话", "a"} and {"电话",
	 * "b"}.
	 */
	public YellowPageDetailListAdapter(Activity mActivity, List<YellowPageDetailDto> list) {
		this.mActivity = mActivity;
		if (list != null) {
			for (YellowPageDetailDto dto : list) {
				rows.add(dto);
				addTels(dto.getDepTel(), "电话");
				addTels(dto.getDepShortTel(), "短号");
			}
		}
	}

	/**
	 * A null array or an empty number adds nothing, so blank entries never become rows.
	 */
	private void addTels(String[] tels, String label) {
		if (tels != null) {
			for (String tel : tels) {
				if (StringUtil.notEmpty(tel)) {
					rows.add(new String[] { label, tel });
				}
			}
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof YellowPageDetailDto ? TYPE_TITLE : TYPE_TEL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof YellowPageDetailDto) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.items_yellow_page_detail, parent, false);
			}
			YellowPageDetailDto dto = (YellowPageDetailDto) row;
			// A null title becomes empty text, and the contact and address lines are appended only
			// when non-empty.
			StringBuilder text = new StringBuilder(dto.getDepTitle() == null ? "" : dto.getDepTitle());
			if (StringUtil.notEmpty(dto.getDepLink())) {
				text.append("\n联系人：").append(dto.getDepLink());
			}
			if (StringUtil.notEmpty(dto.getDepAddress())) {
				text.append("\n地址：").append(dto.getDepAddress());
			}
			((TextView) convertView.findViewById(R.id.yellow_page_detail_text)).setText(text);
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.items_yellow_page_detail_tel, parent, false);
			}
			// Index 0 is the label and index 1 the number. The listener is set on every bind so
			// that a recycled view dials the number of its current row.
			final String[] tel = (String[]) row;
			((TextView) convertView.findViewById(R.id.yellow_page_detail_text)).setText(tel[0] + "：" + tel[1]);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开系统拨号界面，由用户确认拨打
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel[1]));
					mActivity.startActivity(intent);
				}
			});
		}
		return convertView;
	}

}
