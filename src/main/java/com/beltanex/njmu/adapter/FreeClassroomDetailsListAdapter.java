/*
 * Renders one row per classroom showing whether each of five class periods is free within the time
 * block chosen by timeType. getView builds or reuses a row through the ViewHolder cached in the
 * view's tag. It then writes the classroom name and checks the DTO's attended-node string for each
 * period of the block, writing "空闲" where the period is absent and a blank where it is present.
 * The list and timeType are fixed at construction, and the list is read afresh on every getCount
 * and getView call.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.KxjsInfoDto;

import java.util.List;

/**
 * 
 * 空闲教室使用详情数据适配器
 *
 */
public class FreeClassroomDetailsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private LayoutInflater inflater;
	
	private Activity mActivity;
	
	private List<KxjsInfoDto> list;
	
	/**
	 * Selects which periods the five columns show: "1" maps them to periods 1–5, "2" to 6–10 and
	 * "3" to 11–15. Any other value leaves the period columns unwritten, so a recycled row keeps
	 * its earlier period text.
	 */
	private String timeType;
	
	public FreeClassroomDetailsListAdapter(Activity mActivity, List<KxjsInfoDto> list,String timeType){
		this.mActivity = mActivity;
		this.list = list;
		this.timeType =timeType;
	}
	
	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, since its size is read directly
		// here and its entries in getView.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in. The name view and the five
		// period views are looked up once and cached in the holder, so later binds skip
		// findViewById.
		if(convertView == null){
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_free_classroom_details_list, null);
			holder = new ViewHolder();
			holder.classroom = (TextView) convertView.findViewById(R.id.tv_classroom_details1); 
			holder.classNumber1= (TextView) convertView.findViewById(R.id.tv_classroom_details2); 
			holder.classNumber2= (TextView) convertView.findViewById(R.id.tv_classroom_details3); 
			holder.classNumber3= (TextView) convertView.findViewById(R.id.tv_classroom_details4); 
			holder.classNumber4= (TextView) convertView.findViewById(R.id.tv_classroom_details5); 
			holder.classNumber5= (TextView) convertView.findViewById(R.id.tv_classroom_details6);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		KxjsInfoDto dto=list.get(position);
		
		String className=dto.getClassName();
		// A recycled row may still show another classroom's name, so an empty name is written
		// explicitly rather than skipped.
		if(StringUtil.notEmpty(className)){
			holder.classroom.setText(className);
		}else{
			holder.classroom.setText("");
		}
		// attendNode lists the occupied periods as ",n,"; timeType picks morning (1-5), afternoon (6-10) or evening (11-15)
		String node=dto.getAttendNode();
		// Example: with timeType "2" and node ",2,7,", only ",7," matches, so the second column
		// turns blank and the other four show 空闲. A null or empty node marks all five periods
		// free.
		if("1".equals(timeType)){
			// The surrounding commas stop period 1 from matching inside 11 or 12. A node string
			// without leading and trailing commas would therefore miss its first and last entries.
			if(StringUtil.notEmpty(node)&&node.contains(",1,")){
				holder.classNumber1.setText("");
			}else{
				holder.classNumber1.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",2,")){
				holder.classNumber2.setText("");
			}else{
				holder.classNumber2.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",3,")){
				holder.classNumber3.setText("");
			}else{
				holder.classNumber3.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",4,")){
				holder.classNumber4.setText("");
			}else{
				holder.classNumber4.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",5,")){
				holder.classNumber5.setText("");
			}else{
				holder.classNumber5.setText("空闲");
			}
		}else if("2".equals(timeType)){
			if(StringUtil.notEmpty(node)&&node.contains(",6,")){
				holder.classNumber1.setText("");
			}else{
				holder.classNumber1.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",7,")){
				holder.classNumber2.setText("");
			}else{
				holder.classNumber2.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",8,")){
				holder.classNumber3.setText("");
			}else{
				holder.classNumber3.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",9,")){
				holder.classNumber4.setText("");
			}else{
				holder.classNumber4.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",10,")){
				holder.classNumber5.setText("");
			}else{
				holder.classNumber5.setText("空闲");
			}
		}else if("3".equals(timeType)){
			if(StringUtil.notEmpty(node)&&node.contains(",11,")){
				holder.classNumber1.setText("");
			}else{
				holder.classNumber1.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",12,")){
				holder.classNumber2.setText("");
			}else{
				holder.classNumber2.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",13,")){
				holder.classNumber3.setText("");
			}else{
				holder.classNumber3.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",14,")){
				holder.classNumber4.setText("");
			}else{
				holder.classNumber4.setText("空闲");
			}
			if(StringUtil.notEmpty(node)&&node.contains(",15,")){
				holder.classNumber5.setText("");
			}else{
				holder.classNumber5.setText("空闲");
			}
		}
		return convertView;
	}

	/**
	 * Implements the click callback with no action, so tapping a classroom row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	 /**
	  * Holds the name view and the five period views of one row. It is stored as the row's tag and
	  * read back when the row is recycled.
	  */
	 class ViewHolder{
		TextView classroom,
				classNumber1,
				classNumber2,
				classNumber3,
				classNumber4,
				classNumber5;
	}
}
