/*
 * Shows the app's share QR image and shares a text message through the system. The image path and
 * the text come from saved preferences in initializedData, and both are empty text when nothing
 * was stored. Tapping the share label passes the text to CallSystemUtil.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.widget.LoaderImageView;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

/**
 * 分享界面
 * 
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView shareOther;
	private LoaderImageView twoDimensionImage;

	private String prcodePath;
	private String shareContent;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_share;
	}

	@Override
	protected void initWidget() {

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.setTitleName(R.string.share_titile);
		titleBar.showBtnLeft(true);

		shareOther = (TextView) findViewById(R.id.share_other);
		twoDimensionImage = (LoaderImageView) findViewById(R.id.share_image);
		shareOther.setOnClickListener(this);
	}

	@Override
	protected void initializedData() {
		// Read once per screen start; later changes to the preferences are not picked up while it
		// stays open.
		prcodePath = AppModel.getPrefString("app_share_prcode_server_path", "");
		shareContent = AppModel.getPrefString("app_share_text_context", "");
		
		twoDimensionImage.setImageUrl(prcodePath);
	}

	@Override
	protected void onSuccessMessage(Message msg) {

	}

	@Override
	protected void onErrorMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_other:
			CallSystemUtil.callSendShareMsg(shareContent);
			break;
		}
	}

}
