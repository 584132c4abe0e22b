/*
 * Lets the user compose a forum topic with a title, a body with inline emoticons and at most one
 * picture, then posts it with the picture as an attachment to the forum server. The picture path
 * is passed around through the preference "key_head_image_out_path": initializedData clears it,
 * the camera branch stores its output path before launching, getImageFile stores the thumbnail
 * path for gallery picks, and sendTopic reads it back to decide the attachment. The emoticon grid
 * and the soft keyboard take turns, with the tag on the face button as the state flag. The server
 * reply to request 1053 comes back through the base handler into onSuccessMessage or
 * onErrorMessage.
 */
package com.beltanex.njmu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.CallSystemUtil;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.EncoderUtil;
import com.beltanex.android.framework.util.FileUtils;
import com.beltanex.android.framework.util.ImageUtils;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.GridViewFaceAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.TopicDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.SelectPicPopupWindow;
import com.beltanex.njmu.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 论坛发帖
 */
public class ForumSendTopicAcitvity extends BaseActivity {

	/**
	 * Emoticon panel below the editor; only showFace and hideFace change its visibility.
	 */
	private GridView mGridView;
	
	/**
	 * Supplies the emoticon cells; its getItemId(position) is used as the drawable resource id
	 * when an emoticon is inserted.
	 */
	private GridViewFaceAdapter mGVFaceAdapter;

	/** 标题栏 */
	private TitleBar mTitleBar;

	/** 整体布局 */
	private LinearLayout linHole;
	
	private EditText editTitile;

	private EditText editContent;

	/** 底部布局  */
	private LinearLayout linFoot;
	
	/** 表情 */
	private ImageView sendFace;

	/** 图片 */
	private ImageView sendImage;

	/**
	 * Preview of the attached picture; tapping it opens the full-size view through changeBig.
	 */
	private ImageView mImage;
	
	/** 版块 */
	private int fid;
	
	/** 输入法 */
	private InputMethodManager imm;
	
	/** 图片路径  */
	private static final String PHOTO_PATH = AppEnvironmentConfig.getPictureDir();
	
	/** 图片路径  */
	private String imageUrl;
	
	/** 选择方式 */
	private SelectPicPopupWindow pwSelectPic;

	@Override
	protected int getLayoutId() {
		return R.layout.forum_activity_send_topic;
	}

	@Override
	protected void initWidget() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.send_topic_titile);
		mTitleBar.showBtnLeft(true);
		mTitleBar.showBtnRight(true);
		mTitleBar.getBtnRight().setText("发帖");
		mImage=(ImageView)findViewById(R.id.post_topic_image);
		
		// The right title-bar button submits the topic through menuClickListener.
		mTitleBar.getBtnRight().setOnClickListener(menuClickListener);
		
		linHole=(LinearLayout)findViewById(R.id.lin_forum_send_topic);
		editTitile=(EditText)findViewById(R.id.edit_topic_titile);
		editContent = (EditText)findViewById(R.id.edit_topic_content);
		
		linFoot=(LinearLayout)findViewById(R.id.send_post_foot_layout);
		sendFace=(ImageView)findViewById(R.id.send_post_foot_face);
		sendImage=(ImageView)findViewById(R.id.send_post_foot_image);
		
		mGridView=(GridView)findViewById(R.id.send_post_foot_faces_gridview);
		
		// Runs after the grid is looked up so the adapter and item listener attach to the panel.
		initGridView();
		
		sendFace.setOnClickListener(facesClickListener);
		editTitile.setOnClickListener(titleClick);
		sendImage.setOnClickListener(imageClick);
		mImage.setOnClickListener(changeBig);
	}
	
	@Override
	protected void initializedData() {
		onDestoryDoKill = false;
		// Board id from the launching intent, 0 when the extra is missing; it is sent unchanged as
		// the topic's fid.
		fid = getIntent().getIntExtra("key_forum_fid", 0);
		
		// Clears any picture path left from an earlier session so a new topic starts with no
		// attachment; sendTopic reads this same key.
		AppModel.setPrefString("key_head_image_out_path", "");
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		hideProgress();
		switch (msg.what) {
		// 1053 matches the what set in sendTopic; on success the caller gets RESULT_OK and this
		// screen closes.
		case 1053:
			showToast("发送成功");
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;

		}

	}

	@Override
	protected void onErrorMessage(Message msg) {
		hideProgress();
		switch (msg.what) {
		// On failure the screen stays open with the text intact, so the user can send again.
		case 1053:
			showToast("发送失败");
			break;

		}

	}
	

	/**
	 * Checks the title first, then the content, and shows a toast for the first empty one without
	 * sending; otherwise builds a TopicDto and posts it with the attachment list.
	 */
	private void sendTopic(){
		String tetile=editTitile.getText().toString();
		String content=editContent.getText().toString();
		if(StringUtil.isEmpty(tetile)){
			showToast("请输入标题");
		}else if(StringUtil.isEmpty(content)){
			showToast("内容不能为空");
		}else{
			showProgress("正在发送...");
			HttpRequestParam param=new HttpRequestParam();
			List<File> attachments = new ArrayList<File>();
			// Path stored by the camera branch or by getImageFile; empty when no picture was
			// chosen.
			String imageurl = AppModel.getPrefString("key_head_image_out_path", "");
			TopicDto tdto=new TopicDto();
			
			// A non-empty path to an existing file attaches exactly one file and marks HavePic
			// "YES"; otherwise the list stays empty and HavePic is "NO".
			if(StringUtil.notEmpty(imageurl) && new File(imageurl).exists()){
				File file = new File(imageurl);
				attachments.add(file);
				tdto.setHavePic("YES");
			}
			else{
				attachments = new ArrayList<File>();
				tdto.setHavePic("NO");
			}
			/*当前版块的fid*/
			tdto.setFid(fid);
			/*当前用户的用户名*/
			if(StringUtil.isEmpty(AppModel.getCurrUserName()))
				tdto.setAuthor(AppModel.getAccount());
			else
				tdto.setAuthor(AppModel.getCurrUserName());
			/*当前用户的userid*/
			tdto.setAuthorid(AppModel.getUserId());
			/*当前用户的手机*/
			tdto.setAuthormobile("");
			/*当前用户的地址*/
			tdto.setAuthoraddress("");
			/*是否@当前用户*/
			tdto.setAtmsg("0");
			/*标题*/
			tdto.setSubject(tetile);
			/*内容*/
			tdto.setContent(content);
			
			// The DTO becomes the request parameters; attachment sending is switched on even when
			// the list is empty.
			param.setParams(tdto);
			param.setUrl(AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/njmu/add");
			param.setWhat(1053);
			param.setSendAttachment(true);
            // The handler is registered under 1053 before sending so the reply reaches
            // onSuccessMessage or onErrorMessage.
            AppController.setUIHandler(1053, mHandler);
            AppController.sendRequest(param, attachments);
		}
	}
	
	// ==========================================================
	// 方法,内部事件监听类
	// ==========================================================
	//确定
		View.OnClickListener menuClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallSystemUtil.hideInputMethod(ForumSendTopicAcitvity.this);
				
				sendTopic();
			}
		};
		
		/** 点击图片变大 */
		private View.OnClickListener changeBig = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击图片预览
				Intent pictureintet = new Intent(ForumSendTopicAcitvity.this, SinglePictureViewActivity.class);
				// imageUrl is set only in onActivityResult, so it is null until a picture has been
				// chosen.
				pictureintet.putExtra("key_forum_image", "forumImage");
				pictureintet.putExtra("picture_url", imageUrl);
				// CLEAR_TOP with SINGLE_TOP reuses a preview instance already on the stack instead
				// of stacking another.
				pictureintet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(pictureintet);
			}
		};
		
		 // 添加图片
	    private View.OnClickListener imageClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes both the keyboard and the emoticon panel before the chooser pops up from
				// the bottom.
				imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
				hideFace();//因为两者不共存，所以此处为隐藏表情图标
				showSelectPicPopupwindow();
			}
		};
		
		 
		 //标题栏EditText
		 private View.OnClickListener titleClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideFace();
			}
		}; 

		// 表情
		private View.OnClickListener facesClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				showOrHideIMM();
			}
		};
		/**
		 * 切换表情面板与输入法
		 */
		private void showOrHideIMM() {
			// A null tag means keyboard mode (the face icon is shown); tag 1 means the emoticon
			// panel is open and the button shows a keyboard icon.
			if (sendFace.getTag() == null) {
				imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
				showFace();
			} else {
				imm.showSoftInput(editContent, 0);
				hideFace();
			}
		}
		
		/**
		 * 显示表情
		 */
		private void showFace() {
			sendFace.setImageResource(R.drawable.widget_bar_keyboard2);
			// A non-null tag marks the panel as open for showOrHideIMM.
			sendFace.setTag(1);
			mGridView.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 隐藏表情
		 */
		private void hideFace() {
			sendFace.setImageResource(R.drawable.widget_bar_face_two);
			sendFace.setTag(null);
			mGridView.setVisibility(View.GONE);
		}
		
		
	/**  GridView  初始化 */
	private void initGridView(){
		
	    mGVFaceAdapter=new GridViewFaceAdapter(this);
	    
	    mGridView=(GridView)findViewById(R.id.send_post_foot_faces_gridview);
	    mGridView.setAdapter(mGVFaceAdapter);
	   
	    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			 public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	    			// The cell's tag text is the emoticon code, which is inserted as plain text
	    			// with an ImageSpan over its whole length. The field shows the picture, but
	    			// getText() still yields the code string that sendTopic posts as content.
	    			SpannableString ss = new SpannableString(view.getTag().toString());
					Drawable d = getResources().getDrawable((int)mGVFaceAdapter.getItemId(position));
					
	    	   		// ImageSpan draws within the drawable's bounds, so they are set to its
	    	   		// intrinsic size; without this the image would have zero size.
	    	   		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	    	   		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
	    	   		ss.setSpan(span, 0, view.getTag().toString().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	   		// Inserted at the cursor start.
	    	   		editContent.getText().insert(editContent.getSelectionStart(), ss);
	            }
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers are ignored and the previous selection is kept.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 0 is the gallery pick; getImageFile returns a cached thumbnail path, or
			// null, and that path also becomes the upload path through the preference.
			case 0:
				// 获取用户选择文件的URI
				Uri thisUri = data.getData();
				String imagePath2 = getImageFile(thisUri);

				imageUrl = imagePath2;

				if (StringUtil.notEmpty(imagePath2) && new File(imagePath2).exists()) {
					try {
						// Shrinks the file in place before display; failures are only logged, and
						// the preference path is kept.
						ImageUtils.createImageThumbnail(this, imagePath2, imagePath2, 400, 80);
						ImageLoader.getInstance().displayImage("file://" + imagePath2, mImage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 隐藏输入法
				CallSystemUtil.hideInputMethod(this);
				break;

			// Request 1 is the camera capture; its output path was saved to the preference before
			// launching, so it is read from there instead of from the result intent.
			case 1:

				String imagePath = AppModel.getPrefString("key_head_image_out_path", "");
				imageUrl = imagePath.toString();
				File outFile = new File(imagePath);
				if (StringUtil.notEmpty(imagePath) && outFile.exists()) {
					try {
						ImageUtils.createImageThumbnail(this, imagePath, imagePath, 400, 80);
						ImageLoader.getInstance().displayImage("file://" + imagePath, mImage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 隐藏输入法
				CallSystemUtil.hideInputMethod(this);
				break;
			}
		}
	}
	
	/**
	 * 显示选择图片方式弹出窗口
	 */
	private void showSelectPicPopupwindow() {
		pwSelectPic = new SelectPicPopupWindow(this, getResources().getString(R.string.btn_take_photo), getResources()
				.getString(R.string.btn_pick_photo), imageChooseListener);
		pwSelectPic.showAtLocation(linHole, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/** 选择图片方式 点击事件处理 */
	private View.OnClickListener imageChooseListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.btn_take_photo) {
				// 拍照
				if (pwSelectPic != null) {
					pwSelectPic.dismiss();
				}
				// The path is stored before the camera starts, because onActivityResult for
				// request 1 reads it back.
				String outPath = getCameraTempFile();
				File outFile = new File(outPath);
				AppModel.setPrefString("key_head_image_out_path", outPath);
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
				startActivityForResult(intent, 1);

			} else if (v.getId() == R.id.btn_pick_photo) {
				// 选择照片
				if (pwSelectPic != null) {
					pwSelectPic.dismiss();
				}

				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The result comes back as request 0.
				startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
			}
		}
	};

	/**
	 * 获取拍照输出文件路径
	 */
	private String getCameraTempFile() {
		// The folder is created only when external storage is mounted; otherwise a toast is shown,
		// but a path is still returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(PHOTO_PATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			// 无法保存上传的头像，请检查SD卡是否挂载
			showToast("无法保存上传的头像，请检查SD卡是否挂载");
		}
		// A timestamp of 1500000000000 gives "forumcamera_1500000000000.jpg", appended to
		// PHOTO_PATH.
		String cropFileName = "forumcamera_" + DateUtil.getDate().getTime() + ".jpg";
		String protraitPath = PHOTO_PATH + cropFileName;
		return protraitPath;
	}

	/**
	 * 获取用户选择的图片文件
	 */
	private String getImageFile(Uri thisUri) {
		// Tries the non-standard URI form first and falls back to getAbsoluteImagePath when that
		// yields nothing.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);

		String theLarge = null;
		String theThumbnail = null;
		// 如果是标准Uri
		if (StringUtil.isEmpty(thePath)) {
			theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
		} else {
			theLarge = thePath;
		}

		// 获取了原图的地址，还要生成原图的缩略图
		String imgName = FileUtils.getFileName(theLarge);
		// A thumbnail is first looked up by file name; only if none is found is the original
		// decoded directly at 100 by 100.
		Bitmap protraitBitmap = ImageUtils.loadImgThumbnail(this, imgName, 3);
		if (protraitBitmap == null && !StringUtil.isEmpty(theLarge)) {
			protraitBitmap = ImageUtils.loadImgThumbnail(theLarge, 100, 100);
		}
		// When no bitmap could be loaded, the method returns null and leaves the preference
		// unchanged, so sendTopic uses whatever path was stored before.
		if (protraitBitmap != null) {
			String savePath = AppEnvironmentConfig.getPictureDir();
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}

			// The cache name is the MD5 of the full file path, so picking the same file
			// again reuses the thumbnail that already exists.
			String path = EncoderUtil.encryptByMd5(theLarge);

			String thumbFileName = path + ".jpg"; // 以图片路径转为MD5值做为图片缓存的名称
			theThumbnail = savePath + thumbFileName;

			// The thumbnail path, not the original, is what sendTopic uploads.
			AppModel.setPrefString("key_head_image_out_path", theThumbnail);
			File file = new File(theThumbnail);
			// An existing thumbnail with this name is reused; otherwise one is generated from the
			// original at theThumbnail.
			if (file.exists()) {
				File savedfile = new File(theThumbnail);
			} else {
				try {
					File outFile = new File(theThumbnail);
					ImageUtils.createImageThumbnail(this, theLarge, theThumbnail, 800, 100);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when no bitmap was loaded; onActivityResult then skips the preview.
		return theThumbnail;
	}
	
	
}
