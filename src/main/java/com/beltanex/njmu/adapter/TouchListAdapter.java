/*
 * Drives an expandable contacts list. Each AlumniTouchInfoDto is a group, and the elements of its
 * getList() are its children, read as AlumniFriendDto. Group rows show the group name. Child rows
 * show a name, a signature, a joined or not-joined indicator and a rounded avatar loaded through
 * the shared Universal Image Loader instance. Both row kinds reuse recycled views through holder
 * objects stored as tags. Tapping a child's avatar calls this adapter's onClick, which reads the
 * AlumniFriendDto from the avatar's tag and opens a class, alumni or member detail screen
 * depending on the group id prefix.
 */
package com.beltanex.njmu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.SchoolFriendAlumniDetailActivity;
import com.beltanex.njmu.activity.SchoolFriendClassDetailActivity;
import com.beltanex.njmu.activity.SchoolFriendMemberDetailActivity;
import com.beltanex.njmu.domain.AlumniFriendDto;
import com.beltanex.njmu.domain.AlumniTouchInfoDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 校友通讯录界面ListView
 *
 */
public class TouchListAdapter extends BaseExpandableListAdapter implements View.OnClickListener{

	private Activity mActivity;
	private List<AlumniTouchInfoDto> list;
	private LayoutInflater inflater;
	/**
	 * The library's singleton, which must have a global configuration set before displayImage is
	 * called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; // 显示图片的设置
	
	public TouchListAdapter(Activity mActivity,List<AlumniTouchInfoDto> list){
		this.mActivity = mActivity;
		this.list = list;
		inflater =LayoutInflater.from(this.mActivity);
		// Built once and shared by every child avatar. The group-avatar case in getChildView
		// builds its own set with a different default drawable.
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
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group's child count is the size of its inner list; for example, a group holding 3
		// friends reports 3 children.
		return list.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the raw inner-list element; getChildView casts the same element to
		// AlumniFriendDto.
		return list.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within a group (the first child of every group gets 0), which
		// matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		GroupHolder groupHolder;
		if(null==convertView){
			convertView=inflater.inflate(R.layout.item_touch_group, null);
			groupHolder=new GroupHolder();
			groupHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			convertView.setTag(groupHolder);
		}else{
			groupHolder=(GroupHolder) convertView.getTag();
		}
		//数据的绑定
		AlumniTouchInfoDto dto=list.get(groupPosition);
		// A null group skips the update, so a recycled row keeps its previous title.
		if(dto!=null){
			groupHolder.groupName.setText(dto.getName());
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_touch_child, null);
			childHolder=new ChildHolder();
			childHolder.childHead = (ImageView) convertView.findViewById(R.id.child_head);
			childHolder.childName = (TextView) convertView.findViewById(R.id.child_name);
			childHolder.childSign = (TextView) convertView.findViewById(R.id.child_sign);
			childHolder.childIsJoin = (TextView) convertView.findViewById(R.id.child_is_join);
			childHolder.childArrow =(ImageView) convertView.findViewById(R.id.child_arrow);
			convertView.setTag(childHolder);
		}else{
			childHolder=(ChildHolder) convertView.getTag();
		}
		//数据的绑定
		AlumniTouchInfoDto groupDto=list.get(groupPosition);
		if(groupDto!=null){
			// The cast requires every inner list to hold AlumniFriendDto elements.
			AlumniFriendDto dto=(AlumniFriendDto) groupDto.getList().get(childPosition);
			if(dto!=null){
				/**
				 * 班级信息的标题
				 */
				childHolder.childName.setText(dto.getName());
				/**
				 * 班级信息的说明
				 */
				childHolder.childSign.setText(dto.getSignature());
				/**
				 * 校友录班级群里的加入和未加入
				 */
				if("1".equals(dto.getIsJoin())){
					// Only an isJoin of "1" counts as joined, showing the arrow and hiding the
					// label. Any other value, null included, does the reverse.
					childHolder.childArrow.setVisibility(View.VISIBLE);
					childHolder.childIsJoin.setVisibility(View.GONE);
				}else{
					childHolder.childArrow.setVisibility(View.GONE);
					childHolder.childIsJoin.setVisibility(View.VISIBLE);
				}
				/**
				 * 加载班级头像图片
				 */
				if(StringUtil.notEmpty(dto.getHead())){
					// A non-empty head path is loaded as SERVER_URL followed directly by that
					// path.
					imageLoader.displayImage(AppEnvironmentConfig.SERVER_URL+dto.getHead(), childHolder.childHead, options);
				}else if(!"2".equals(groupDto.getCode())&&
						!"3".equals(groupDto.getCode())){
					// With no head path, in a group whose code is neither "2" nor "3", an empty
					// URI is passed. This shows the person default drawable and replaces any image
					// a recycled view still holds.
					imageLoader.displayImage("", childHolder.childHead, options);
				}else{
					// 群组的默认头像
					DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(10)) // 设置圆角显示
					.showImageOnLoading(R.drawable.bg_head_default_group_big) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.bg_head_default_group_big) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.bg_head_default_group_big) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.build();
					// With no head path in a group with code "2" or "3", an empty URI is loaded
					// with the group default drawable; this options set is rebuilt on each such
					// call.
					imageLoader.displayImage("", childHolder.childHead, headOptions);
				}
				// The adapter itself handles the click, and onClick reads the AlumniFriendDto from
				// the tag set next. Both are set only when the child is non-null.
				childHolder.childHead.setOnClickListener(this);
				childHolder.childHead.setTag(dto);
			}
		}
		// The group is attached to the name view on every call, null included, so the tag never
		// refers to a group shown earlier in this view.
		childHolder.childName.setTag(groupDto);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the group row's title view.
	 */
	class GroupHolder{
		TextView groupName;
	}
	/**
	 * Caches the five views of a child row.
	 */
	class ChildHolder{
		ImageView childHead;
		TextView childName;
		TextView childSign;
		TextView childIsJoin;
		ImageView childArrow;
	}

	@Override
	public void onClick(View v) {
		// The tag must be the AlumniFriendDto set in getChildView; only clicks whose view id is
		// child_head lead anywhere.
		AlumniFriendDto dto=(AlumniFriendDto) v.getTag();
		switch (v.getId()) {
		case R.id.child_head:
			//前缀2#是班级，3#是同学录，没有前缀的是个人
			if(StringUtil.notEmpty(dto.getGroupId())&&dto.getGroupId().startsWith("2#")){
				// Each branch passes the DTO's id under an extra key specific to its target
				// screen.
				Intent intent = new Intent(mActivity,SchoolFriendClassDetailActivity.class);
				intent.putExtra("key_class_id", dto.getId());
				mActivity.startActivity(intent);
			}else if(StringUtil.notEmpty(dto.getGroupId())&&dto.getGroupId().startsWith("3#")){
				Intent intent = new Intent(mActivity,SchoolFriendAlumniDetailActivity.class);
				intent.putExtra("key_alumni_id", dto.getId());
				mActivity.startActivity(intent);
			}else{
				// A null or empty group id, or one with neither prefix, falls through to the
				// member screen.
				Intent intent = new Intent(mActivity,SchoolFriendMemberDetailActivity.class);
				intent.putExtra("key_user_id", dto.getId());
				mActivity.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
