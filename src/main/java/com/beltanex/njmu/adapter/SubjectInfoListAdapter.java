/*
 * Lists SysSubjectInfo entries by subject name, one text view per row, and getItem returns the
 * entry at a position. getView inflates a new row on every call and does not use convertView. The
 * inflater, view and holder fields are overwritten on each call. Each row's name view carries its
 * SysSubjectInfo as a tag.
 */
package com.beltanex.njmu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.SysSubjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业列表界面的ListView
 *
 */
public class SubjectInfoListAdapter extends BaseAdapter {
	
	private Context mActivity;
	private LayoutInflater inflater;
	/**
	 * The empty list is replaced by the constructor argument, so getCount relies on the caller
	 * passing a non-null list.
	 */
	private List<SysSubjectInfo> list = new ArrayList<SysSubjectInfo>();
	private View view;
	private Holder holder;
	
	public SubjectInfoListAdapter(Context mActivity,List<SysSubjectInfo> list){
		this.list=list;
		this.mActivity=mActivity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.dialog_subject_item, null,false);
		// A freshly inflated view has no tag yet, so this branch runs on every call and builds a
		// new Holder.
		holder = (Holder) view.getTag();
		if(holder==null){
			holder = new Holder();
			holder.subjectName = (TextView) view.findViewById(R.id.subject_name);
			view.setTag(holder);
		}
		SysSubjectInfo subjectInfo=list.get(position);
		holder.subjectName.setText(subjectInfo.getSubName());
		// The entry is attached to the name view, so the row's data can be read back from that
		// view.
		holder.subjectName.setTag(subjectInfo);
		return view;
	}
	
	
	class Holder{
		//专业名称
		TextView subjectName;
	}

}
