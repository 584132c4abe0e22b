/*
 * Shows StudentScoreDto entries as rows of course name, score and credit hours, with failing
 * scores colored red. getView follows the recycled-row pattern: a new row is inflated and its
 * three text views cached in a ViewHolder tag only when no convertView is given. A null entry
 * leaves a recycled row's old values in place. The class also implements the item-click listener,
 * but its handler is empty.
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

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.StudentScoreDto;

import java.util.List;

public class ScoreListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private Activity mActivity;
	private LayoutInflater inflater;
	private List<StudentScoreDto> list;
	
	public ScoreListAdapter(Activity mActivity,List<StudentScoreDto> list){
		this.mActivity = mActivity;
		this.list =list;
	}

	@Override
	public int getCount() {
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
	    ViewHolder holder;
		if(convertView==null){
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_score_list, null);
			holder = new ViewHolder();
			//课程名称
			holder.subject = (TextView) convertView.findViewById(R.id.score_subject_content);
			//成绩
			holder.grade=(TextView) convertView.findViewById(R.id.score_grade_content);
			//学分
			holder.credit =(TextView) convertView.findViewById(R.id.score_credit_content);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		StudentScoreDto dto=list.get(position);
		if(dto!=null){
			// Scores below 60 get the red color and 60 or above the normal text color, so 59 is
			// red and 60 is not. Both branches set the color every time, because a recycled row
			// may still carry the other color.
			Integer scoreContent = dto.getScore();
			/**
			 * 及格和不及格区分成绩颜色
			 */
			if(scoreContent<60){
				holder.grade.setTextColor(mActivity.getResources().getColor(R.color.red));
				// Appending "" turns the Integer into its decimal text; passing an int to setText
				// would instead be read as a string resource id.
				holder.grade.setText(dto.getScore()+"");
			}else{
				holder.grade.setTextColor(mActivity.getResources().getColor(R.color.curriculum_text));
				holder.grade.setText(dto.getScore()+"");
			}
			holder.subject.setText(dto.getCourseName());
			// The same string conversion is needed for the numeric credit hours.
			holder.credit.setText(dto.getCreditHour()+"");
		}
		
		return convertView;
	}
	
	/**
	 * Holds the three text views of a score row, so lookups happen once per inflated row.
	 */
	class ViewHolder{
		TextView subject;
		TextView grade;
		TextView credit;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

}
