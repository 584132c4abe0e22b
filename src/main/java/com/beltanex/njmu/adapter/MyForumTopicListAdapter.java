/*
 * Lists a forum's topics from TopicDto items, switching each row between two looks by isTop.
 * Normal topics (0) show subject, author, relative time, reply count and its icon. Pinned topics
 * (1) show subject, time and a pin marker, hiding author and count. Rows reuse a ViewHolder, and
 * the subject view is tagged with the DTO so a click on it can read the topic.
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

import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.TopicDto;

import java.util.Date;
import java.util.List;

public class MyForumTopicListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<TopicDto> list;
	private LayoutInflater inflater;

	public MyForumTopicListAdapter(Activity mActivity, List<TopicDto> list) {

		this.mActivity = mActivity;
		this.list = list;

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
		if (convertView == null) {
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_topic_list, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.fourm_topic_content);
			holder.author = (TextView) convertView
					.findViewById(R.id.forum_topic_author);
			holder.time = (TextView) convertView
					.findViewById(R.id.forum_topic_time);
			holder.num = (TextView) convertView.findViewById(R.id.forum_topic_num);
			holder.imTop = (ImageView)convertView.findViewById(R.id.im_fourm_topic_top);
			holder.topicNum = (ImageView)convertView.findViewById(R.id.im_forum_topic);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		TopicDto dto = list.get(position);
		if (dto != null) {
			Date time = dto.getCreateTime();
			String timeContent = DateUtil.friendlyTime(time);
			int isTop = dto.getIsTop();
			// Both branches set every visibility, because a recycled row may come from the other
			// kind. Any isTop other than 0 or 1 changes nothing, so the row keeps its previous
			// content.
			if(isTop == 0){
				holder.author.setVisibility(View.VISIBLE);
				holder.num.setVisibility(View.VISIBLE);
				holder.topicNum.setVisibility(View.VISIBLE);
				holder.imTop.setVisibility(View.GONE);
				holder.content.setText(dto.getSubject());
				holder.author.setText(dto.getAuthor());
				holder.time.setText(timeContent);
				// The count is concatenated to a String because setText with an int would be read
				// as a resource ID.
				holder.num.setText(dto.getReplies()+"");
			}else if(isTop == 1){
				holder.author.setVisibility(View.GONE);
				holder.topicNum.setVisibility(View.GONE);
				holder.num.setVisibility(View.GONE);
				holder.imTop.setVisibility(View.VISIBLE);
				holder.content.setText(dto.getSubject());
				// The author text from an earlier bind is only hidden, not cleared.
				holder.time.setText(timeContent);
			}
			
			
		}
			// Set outside the null check, so a null entry tags the view with null.
			holder.content.setTag(dto);
	
		return convertView;
	}
	

	class ViewHolder {
		TextView content;
		TextView author;
		TextView time;
		TextView num;
		ImageView imTop;
		ImageView topicNum;
	}
}
