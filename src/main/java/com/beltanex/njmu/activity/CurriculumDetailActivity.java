/*
 * Shows the details of one course received as the serializable "key_xskb_detail" intent extra.
 * initWidget binds the text views, and initializedData fills them from the XskbInfoDto. The
 * activity sends no requests, so both message callbacks do nothing.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.XskbInfoDto;
import com.beltanex.njmu.widget.TitleBar;

public class CurriculumDetailActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private TextView mName;
	private TextView mClassroom;
	private TextView mTime;
	private TextView mPlace;
	private TextView mTeacher;
	private TextView mJieshu;
	private TextView mWeek;
	private TextView mContent;
	private XskbInfoDto xskbInfoDto;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_curriculum_detail;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName("课程信息");
		mName = (TextView) findViewById(R.id.curr_detail_name);
		mClassroom = (TextView) findViewById(R.id.curr_detail_classroom);
		mTime = (TextView) findViewById(R.id.curr_detail_time);
		mPlace = (TextView) findViewById(R.id.curr_detail_place);
		mTeacher = (TextView) findViewById(R.id.curr_detail_teacher);
		mJieshu = (TextView) findViewById(R.id.curr_detail_jieshu);
		mWeek = (TextView) findViewById(R.id.curr_detail_week);
		mContent = (TextView) findViewById(R.id.curr_detail_content);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initializedData() {
		xskbInfoDto = (XskbInfoDto) getIntent().getSerializableExtra("key_xskb_detail");
		// If the extra is missing, the fields keep whatever text the layout gives them.
		if (xskbInfoDto != null) {
			mName.setText(xskbInfoDto.getCourseName());
			mClassroom.setText(xskbInfoDto.getClassName());
			mTime.setText(xskbInfoDto.getAttendClassTime());
			mPlace.setText(xskbInfoDto.getAttendClassPlace());
			mTeacher.setText(xskbInfoDto.getTeacherName());
			mJieshu.setText(xskbInfoDto.getAttendClassNode());
			// Appending "" passes the week as text; given a bare int, TextView.setText would treat
			// it as a string resource id.
			mWeek.setText(xskbInfoDto.getTeachWeek() + "");
			mContent.setText(xskbInfoDto.getTeachContent());
		}
	}

	@Override
	protected void onSuccessMessage(Message msg) {

	}

	@Override
	protected void onErrorMessage(Message msg) {

	}

}
