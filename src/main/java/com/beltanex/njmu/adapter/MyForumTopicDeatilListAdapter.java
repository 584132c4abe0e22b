/*
 * Renders the posts of a topic. Each row shows the poster's avatar, name, relative time, floor
 * number and emoticon-parsed message. Below that come up to two nested replies, plus a "see more"
 * entry when there are more. The delete button is shown only when the signed-in user from AppModel
 * started the topic, wrote the post, or has an account name equal to the author. The reply button
 * is tagged with a map of the post and its position for the supplied reply listener. The "see
 * more" entry carries the same map and opens ForumReplyTopicActivity through doReplychildTopic.
 * Reply authors and mentions become blue spans built by getClickableSpan and Clickable.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.ForumReplyTopicActivity;
import com.beltanex.njmu.constants.BoundKeyConstants;
import com.beltanex.njmu.domain.PostDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.waterfall.util.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyForumTopicDeatilListAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<PostDto> list;
	private List<PostDto> childList;
	private Html.ImageGetter imageGetter;
	private View.OnClickListener replyOnclick;
	private View.OnClickListener deleteOnClick;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	public MyForumTopicDeatilListAdapter(Activity mActivity, List<PostDto> list,
			Html.ImageGetter imageGetter, View.OnClickListener replyOnclick, View.OnClickListener deleteOnClick) {

		this.mActivity = mActivity;
		this.list = list;
        this.imageGetter=imageGetter;
        this.replyOnclick=replyOnclick;
        this.deleteOnClick = deleteOnClick;
        // Same rounded, cached display setup as the other adapters, with a generic image
        // placeholder for loading, empty URL and failure.
        options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))
		.showImageOnLoading(R.drawable.bg_image_default_background).
			showImageForEmptyUri(R.drawable.bg_image_default_background).	
			showImageOnFail(R.drawable.bg_image_default_background)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.build();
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
			convertView = inflater.inflate(R.layout.items_topic_details_list,
					null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.my_forum_icon_head);
			holder.subject =  (TextView) convertView.findViewById(R.id.my_forum_details_subject);
			holder.time = (TextView) convertView.findViewById(R.id.my_forum_details_time);
			holder.floorNum = (TextView) convertView.findViewById(R.id.my_forum_floor_num);
			holder.content = (TextView) convertView.findViewById(R.id.my_forum_detalis_content);
			holder.delete = (TextView) convertView.findViewById(R.id.my_forum_detalis_delete);
			holder.reply = (TextView) convertView.findViewById(R.id.my_forum_detalis_reply);
			holder.line = (ImageView) convertView.findViewById(R.id.item_topic_forum_line);
			holder.relLayout = (LinearLayout)convertView.findViewById(R.id.rel_forum_post_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are reattached on every bind, which also covers rows whose holder was built
		// earlier.
		holder.reply.setOnClickListener(replyOnclick);
		holder.delete.setOnClickListener(deleteOnClick);
		PostDto dto = list.get(position);
		if (dto != null) {
			// The map carries the post and its list position under the same keys that
			// doReplychildTopic reads, so a reply handler can tell which row it belongs to.
			Map replyMap = new HashMap();
			replyMap.put("key_myforum_obj", dto);
			replyMap.put(BoundKeyConstants.KEY_MYFORUM_POSTION, position);
			holder.reply.setTag(replyMap);
			holder.subject.setText(dto.getAuthor());
			Date date = dto.getDateline();
			String time = DateUtil.friendlyTime(date);
			holder.time.setText(time);
			holder.content.setText(UIHelper.parseFaceByText(mActivity, dto.getMessage().substring(0)));
			//控制楼层显示
				String floorNum = dto.getFloor()+"";
				holder.floorNum.setText(floorNum+"楼");
			// The relative picture path is appended directly to the server base with no separator,
			// so the path must carry any slash it needs.
			String url = AppEnvironmentConfig.SERVER_URL+dto.getPic();
			ImageLoader.getInstance().displayImage(url, holder.image, options);
			
			int userId = AppModel.getUserId();
			int topicAuthorid = dto.getTopicAuthorid();
			int authorid = dto.getAuthorid();
			String author  = dto.getAuthor();
			String accout = AppModel.getAccount();
			// The button is hidden only when all three checks fail. TextUtils.equals counts two
			// nulls as equal, so a post with no author and a null account still shows delete.
			if (topicAuthorid != userId
					&& authorid != userId
					&& !TextUtils.equals(author, accout)) {
				// 标签不显示
				holder.delete.setVisibility(View.GONE);

			} else {
				holder.delete.setVisibility(View.VISIBLE);

			}
			// Recycled rows still hold the reply views from their previous post; without clearing,
			// replies would pile up on each bind.
			holder.relLayout.removeAllViews();
			// The shown replies are capped by both the loaded children and 2, while the "see more"
			// count uses getChildrenNum. For example, 5 children reported with 3 loaded shows 2
			// replies and "see more" for 3.
			if(dto.getChildrenNum() > 0) {
				for(int i = 0; i < dto.getChildren().size() && i < 2; i ++) {
					// Uses the inflater field assigned when a row was first inflated. Any row
					// reaching here came through that branch at some point, so the field is set.
					View view = inflater.inflate(R.layout.reply_listitem, null);
					holder.line.setVisibility(View.VISIBLE);
					TextView content = (TextView) view.findViewById(R.id.reply_content);
					TextView replydate =(TextView) view.findViewById(R.id.reply_date);
					ImageView delete = (ImageView)view.findViewById(R.id.reply_delete);
					delete.setVisibility(View.GONE);
					childList = dto.getChildren();
					Date childDate = childList.get(i).getDateline();
					String childTime = DateUtil.dateToString(childDate, "HH:mm");
					replydate.setText(childTime);
					// Without LinkMovementMethod the TextView would not deliver taps to the
					// ClickableSpans appended below.
					content.setMovementMethod(LinkMovementMethod.getInstance());
					content.append(getClickableSpan(childList.get(i).getAuthor(),0,childList.get(i).getAuthor().length()));
					// When the reply's author also started the topic, an inline marker image
					// resolved by imageGetter is appended after the name.
					if(childList.get(i).getAuthorid() == dto.getTopicAuthorid()) {
						content.append(Html.fromHtml(" <img src=\"2130837973\">",imageGetter,null));
					}
					content.append(Html.fromHtml("<font color='#1F79C6'>：</font>"));
					// The message is split around <at>…</at> mentions. For "hi <at>X</at> ok", "hi
					// " is appended with faces parsed, then X as a blue span, then " ok" after the
					// loop from lastIdx.
					Pattern p = Pattern.compile("<at>(.*?)</at>");
					Matcher m = p.matcher(childList.get(i).getMessage());
					int lastIdx = 0;
					while(m.find()) {
						String str = m.group(1);
						content.append(UIHelper.parseFaceByText(mActivity, childList.get(i).getMessage().substring(lastIdx, m.start())));
						lastIdx = m.end();
						content.append(getClickableSpan(str,0,str.length()));
					}
					content.append(UIHelper.parseFaceByText(mActivity, childList.get(i).getMessage().substring(lastIdx)));
					holder.relLayout.addView(view);
				}
				
				// Only counts beyond the two inline replies: 7 children gives a "see more" showing
				// 5.
				if(dto.getChildrenNum() > 2) {
					View view2 = inflater.inflate(R.layout.reply_checkmore, null);
					TextView checkmore = (TextView)view2.findViewById(R.id.reply_checkmore);
					checkmore.setText(mActivity.getResources().getString(R.string.reply_checkmore,dto.getChildrenNum() - 2));
					holder.relLayout.addView(view2);
					Map map = new HashMap();
					map.put("key_myforum_obj", dto);
					map.put(BoundKeyConstants.KEY_MYFORUM_POSTION, position);
					view2.setTag(map);
					// A fresh listener is attached on each bind; it reads the post back from the
					// view's tag rather than capturing it.
					view2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								doReplychildTopic(arg0);
								
							}
						});
				}
			}else {
				holder.line.setVisibility(View.GONE);
			}
		}

		// Set after the null check, so the delete listener receives the post or null.
		holder.delete.setTag(dto);
		return convertView;
	}
	//设置点击事件
	private SpannableStringBuilder getClickableSpan(String str,int start,int end) {
		Clickable clickable = new Clickable(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		SpannableStringBuilder span = new SpannableStringBuilder(str);
		span.setSpan(clickable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	
	//回复点击事件
	private void doReplychildTopic(View v ) {
		// The tag is the map built for the "see more" view, holding the post and its position.
		Map map = (Map) v.getTag();
		PostDto dto = (PostDto) map.get("key_myforum_obj");
		Integer postion = (Integer) map.get(BoundKeyConstants.KEY_MYFORUM_POSTION);
		Intent intent = new Intent(mActivity, ForumReplyTopicActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_forum_club_obj", dto);
		bundle.putInt("key_postion", postion);
		intent.putExtras(bundle);
		// If ForumReplyTopicActivity is already in the task, CLEAR_TOP with SINGLE_TOP reuses that
		// instance and drops anything above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The result is delivered to the hosting activity's onActivityResult with request code
		// 113.
		mActivity.startActivityForResult(intent, 113);
	}

	class ViewHolder {
		ImageView image;
		TextView subject;
		TextView time;
		TextView floorNum;
		TextView content;
		TextView delete;
		TextView reply;
		ImageView line;
		LinearLayout relLayout;
	}
	/**
	 * Draws its text in the comment blue without underline, and forwards clicks to the wrapped
	 * listener.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener{
	    private final View.OnClickListener mListener;
	    public Clickable(View.OnClickListener l) {
	    	mListener = l;
	    }
	    public void onClick(View v) {
	    	mListener.onClick(v);
	    }
	    
	    public void updateDrawState(TextPaint ds) {
	    	ds.setColor(mActivity.getResources().getColor(R.color.listitem_comment_blue));
	    	ds.setUnderlineText(false);
	    }
	}
}
