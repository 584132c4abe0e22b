/*
 * Fills a read-only detail screen from one JxjdInfoDto passed as a serialized extra; if the extra
 * is missing, every text view keeps what the layout defines.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.JxjdInfoDto;
import com.beltanex.njmu.widget.TitleBar;

/**
 * Shows one teaching schedule entry passed in through the intent extra "key_schedule_detail".
 */
public class ScheduleDetailActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private TextView mKcmc;
	private TextView mKcdm;
	private TextView mJsmc;
	private TextView mJdnr;
	private TextView mSkrq;
	private TextView mKc;
	private TextView mZc;
	private TextView mJslb;
	private TextView mSkdd;
	private TextView mSkjc;
	private JxjdInfoDto jxjdInfoDto;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_watch_detail;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName("日程详情");
		mTitleBar.showBtnLeft(true);
		mKcmc = (TextView) findViewById(R.id.schedule_detail_kcmc);
		mKcdm = (TextView) findViewById(R.id.schedule_detail_kcdm);
		mJsmc = (TextView) findViewById(R.id.schedule_detail_jsmc);
		mJdnr = (TextView) findViewById(R.id.schedule_detail_jdnr);
		mSkrq = (TextView) findViewById(R.id.schedule_detail_skrq);
		mKc = (TextView) findViewById(R.id.schedule_detail_kc);
		mZc = (TextView) findViewById(R.id.schedule_detail_zc);
		mJslb = (TextView) findViewById(R.id.schedule_detail_jslb);
		mSkdd = (TextView) findViewById(R.id.schedule_detail_skdd);
		mSkjc = (TextView) findViewById(R.id.schedule_detail_skjc);
	}

	@Override
	protected void initializedData() {
		// The extra must be a JxjdInfoDto; any other Serializable type fails at this cast.
		jxjdInfoDto = (JxjdInfoDto) getIntent().getSerializableExtra("key_schedule_detail");
		if (jxjdInfoDto != null) {
			mKcmc.setText(jxjdInfoDto.getKcmc());
			mKcdm.setText(jxjdInfoDto.getKcdm());
			mJsmc.setText(jxjdInfoDto.getJsxm());
			mJdnr.setText(jxjdInfoDto.getJdnr());
			mSkrq.setText(jxjdInfoDto.getRq());
			// kc and zc are Integers that may be null; they are shown as text, not as resource ids.
			mKc.setText(jxjdInfoDto.getKc() == null ? "" : "第" + jxjdInfoDto.getKc() + "次");
			mZc.setText(jxjdInfoDto.getZc() == null ? "" : "第" + jxjdInfoDto.getZc() + "周");
			mJslb.setText(jxjdInfoDto.getJslb());
			mSkdd.setText(jxjdInfoDto.getSkdd());
			mSkjc.setText(jxjdInfoDto.getXqjc());
		}
	}

	/**
	 * This screen sends no requests, so there are no replies to handle.
	 */
	@Override
	protected void onSuccessMessage(Message msg) {

	}

	/**
	 * Empty for the same reason as onSuccessMessage.
	 */
	@Override
	protected void onErrorMessage(Message msg) {

	}
}
