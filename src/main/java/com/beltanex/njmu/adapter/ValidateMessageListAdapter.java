/*
 * Lists JoinAuthUserDto join requests. Each row shows the requester's name, a request message, a
 * rounded avatar and an apply view. Rows reuse recycled views through a ViewHolder tag. Clicks on
 * the apply view go to the listener supplied by the caller, and the row's DTO is set as that
 * view's tag so it can be reached from the clicked view. Displaying a row also writes a default
 * reject reason into its DTO when none is set, so binding changes the data.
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
import com.beltanex.njmu.domain.JoinAuthUserDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.List;

/**
 * 
 *	验证消息界面adapter
 */
public class ValidateMessageListAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater inflater;
	private List<JoinAuthUserDto> list;
	/**
	 * Supplied by the caller and shared by the apply view of every row.
	 */
	private View.OnClickListener onClickListener;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; // 显示图片的设置

	public ValidateMessageListAdapter(Activity mActivity,List<JoinAuthUserDto> list,View.OnClickListener onClickListener){
		this.mActivity = mActivity;
		this.list =list;
		this.onClickListener=onClickListener;
		// Built once per adapter and reused for every row's avatar.
		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(10)) // 设置圆角显示
		.showImageOnLoading(R.drawable.bg_head_default_big) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.bg_head_default_big) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.bg_head_default_big) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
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
		if(convertView==null){
			// Fetched only when a new row must be inflated.
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_validate_msg, null);
			holder = new ViewHolder();
			//头像
			holder.head=(ImageView) convertView.findViewById(R.id.head);
			//姓名
			holder.name = (TextView) convertView.findViewById(R.id.name);
			//请求
			holder.msg=(TextView) convertView.findViewById(R.id.msg);
			//忽略和同意申请
			holder.apply=(TextView) convertView.findViewById(R.id.apply);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		JoinAuthUserDto dto=list.get(position);
		if(dto!=null){
			holder.name.setText(dto.getName());
			// Join type "1" shows the fixed friend-request text. Type "2" shows the class-join
			// text followed by the room name. Any other type leaves msg untouched, so a recycled
			// row keeps its earlier text.
			if("1".equals(dto.getJoinType())){
				// An empty reject reason is replaced by the same text shown in msg, so the DTO now
				// carries a reason.
				dto.setRejectReason(StringUtil.isEmpty(dto.getRejectReason())?"请求加为好友":dto.getRejectReason());
				holder.msg.setText("请求加为好友");
			}else if("2".equals(dto.getJoinType())){
				// As with type "1", an empty reason becomes the displayed class-join text, room
				// name included.
				dto.setRejectReason(StringUtil.isEmpty(dto.getRejectReason())?"请求加入班级"+dto.getRoomName():dto.getRejectReason());
				holder.msg.setText("请求加入班级"+dto.getRoomName());
			}
			// Every row gets the same listener; rows are told apart only by the tag set below.
			holder.apply.setOnClickListener(onClickListener);
			// The URL is SERVER_URL, then the platform file separator, then the head path; on
			// Android, a head of "a.png" becomes SERVER_URL + "/a.png". The load runs even when
			// the head is empty.
			imageLoader.displayImage(AppEnvironmentConfig.SERVER_URL+File.separator+dto.getHead(), holder.head, options);
		}
		// Set even for a null entry, so a recycled apply view never keeps an earlier row's DTO.
		holder.apply.setTag(dto);
		return convertView;
	}
	
	/**
	 * Caches the four views of a request row.
	 */
	class ViewHolder {
		ImageView head;
		TextView name;
		TextView msg;
		TextView apply;
	}

}
