/*
 * Shows a campus map in a zoomable PhotoView for one of two campuses, WUTAI or JIANGNING. The
 * campus is picked from a title-bar drop-down and remembered in the key_map_campus preference. A
 * pick clears the current bitmap and calls loadMap, which needs both building lists cached in
 * AppModel; if either is missing it requests them with code 1038, and onSuccessMessage retries
 * using mapDepartment. The map url comes from the campus's building list and the image loads
 * asynchronously. Once a bitmap is set and the window has focus, onWindowFocusChanged drags the
 * image once to a start position, guarded by isFirstLoad.
 */
package com.beltanex.njmu.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.constants.SystemConstants;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.MettingAddressDto;
import com.beltanex.njmu.domain.TeachBuildingDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.MettingAddressPopMenu;
import com.beltanex.njmu.widget.TitleBar;
import com.beltanex.njmu.widget.pictureview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MettingAddressActivity extends BaseActivity {
	
	private static final String WUTAI = "五台校区";
	private static final String JIANGNING = "江宁校区";
	/**
	 * Rebuilt each time the menu opens.
	 */
	private List<MettingAddressDto> itemList = new ArrayList<MettingAddressDto> ();
	private MettingAddressPopMenu mPopMenu;
	private String campus; 	//学校校区地址
	private PhotoView mImageView;
	private TitleBar mTitleBar;
	/**
	 * True while the start-position drag is still owed for the current map. Each campus switch and
	 * each successful load sets it; the drag clears it.
	 */
	private boolean isFirstLoad = true;
	/**
	 * The map being shown; it is recycled before a campus switch replaces it.
	 */
	private Bitmap bitmap;
	/** 正在显示的校区地图：SystemConstants.SchoolType */
	private String mapDepartment;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_metting_address;
	}

	@Override
	protected void initWidget() {
		
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.metting_address_titils);
		mTitleBar.showBtnLeft(true);
		mTitleBar.showBtnRight(true);
		mTitleBar.getBtnRight().setBackgroundResource(R.drawable.bg_title_menu_normal);
		mTitleBar.getBtnRight().setOnClickListener(menuClickListener);
		
    	BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	}
	
	@Override
	protected void initializedData() {
		
		campus = AppModel.getPrefString("key_map_campus", "");
		
		// An empty preference loads the WUTAI map. A stored value matching neither name loads
		// nothing.
		if(StringUtil.notEmpty(campus)){
			if(campus.equals(WUTAI)){
				initWuTai();
			}else if(campus.equals(JIANGNING)){
				initJiangNing();
			}
			
		}else{
			//默认初始化五台校区地址
			initWuTai();
		}
	}
	
	/**
	 * 初始化五台校区地址图片
	 */
	private void initWuTai(){
		mImageView = (PhotoView) findViewById(R.id.iv_photo);

        // The old map is recycled and detached from the view, so the view never draws a recycled
        // bitmap while the next one loads.
        if(bitmap != null){
        	bitmap.recycle();
        }
        bitmap = null;
        mImageView.setImageBitmap(bitmap);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mTitleBar.setTitleName(WUTAI);
        // Set so that the next loaded bitmap gets its start-position drag.
        isFirstLoad = true;
        loadMap(SystemConstants.SchoolType.WUTAI);
	}
	
	/**
	 * 初始化江宁校区地址图片
	 */
	private void initJiangNing(){
		// Same steps as initWuTai, with the JIANGNING title and department.
		mImageView = (PhotoView) findViewById(R.id.iv_photo);
		
        if(bitmap != null){
        	bitmap.recycle();
        }
        bitmap = null;
        mImageView.setImageBitmap(bitmap);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mTitleBar.setTitleName(JIANGNING);
        isFirstLoad = true;
        loadMap(SystemConstants.SchoolType.JIANGNING);
	}

	/**
	 * 加载校区地图：地图地址取自该校区的教学楼列表（/tBuildingAndCRoom/list），未缓存时先请求列表
	 */
	private void loadMap(String department) {
		// Recorded before any early return, so the 1038 retry and late image callbacks know which
		// campus is wanted now.
		mapDepartment = department;
		// Both lists must be cached. If either is null, the list request goes out and this call
		// ends, leaving the retry to onSuccessMessage.
		if (AppModel.jingningList == null || AppModel.wutaiList == null) {
			showProgress("正在加载...");
			HttpRequestParam param = new HttpRequestParam();
			param.setParams(new TeachBuildingDto());
			param.setUrl("/tBuildingAndCRoom/list");
			param.setWhat(1038);
			AppController.setUIHandler(1038, mHandler);
			AppController.sendRequest(param);
			return;
		}
		// Any department other than JIANGNING uses the WUTAI list.
		List<TeachBuildingDto> buildingList = SystemConstants.SchoolType.JIANGNING.equals(department) ? AppModel.jingningList : AppModel.wutaiList;
		String mapUrl = null;
		// The first building with a non-empty map url wins. If the first two have none and the
		// third has one, the third's url is used.
		for (TeachBuildingDto dto : buildingList) {
			if (StringUtil.notEmpty(dto.getMapUrl())) {
				mapUrl = dto.getMapUrl();
				break;
			}
		}
		// hideProgress also ends the indicator shown when this call follows a list request.
		if (mapUrl == null) {
			hideProgress();
			showToast("暂无该校区地图");
			return;
		}
		showProgress("正在加载...");
		// 地图切换时会回收旧图，所以不放入内存缓存；保持原图大小，拖动的偏移按原图像素计算
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE).build();
		// The full url is the static resource base followed by the building's map path.
		ImageLoader.getInstance().loadImage(AppEnvironmentConfig.STATIC_RESOUCE_URL + mapUrl, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				hideProgress();
				// 加载期间已切换到另一个校区
				if (!department.equals(mapDepartment)) {
					return;
				}
				bitmap = loadedImage;
				mImageView.setImageBitmap(bitmap);
				isFirstLoad = true;
				// 窗口已获得焦点时不会再回调，直接移动到校区位置
				if (hasWindowFocus()) {
					onWindowFocusChanged(true);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				hideProgress();
				showToast("地图加载失败");
			}
		});
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1038:
			// If the reply still leaves a list missing, the user gets a message instead of a new
			// request, because loadMap would otherwise request again and keep looping.
			if (AppModel.jingningList == null || AppModel.wutaiList == null) {
				hideProgress();
				showToast("暂无校区地图");
			} else {
				loadMap(mapDepartment);
			}
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1038:
			hideProgress();
			showToast("加载数据失败");
			break;
		}
	}
	
	//点击右侧菜单执行popMenu
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The menu is rebuilt from the stored campus on every open.
			initPopMenu(AppModel.getPrefString("key_map_campus", ""));
		}
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		//未加载图片时无法计算偏移
		if(isFirstLoad && bitmap != null){
			Rect rect = new Rect();
			Window win = getWindow();
			win.getDecorView().getWindowVisibleDisplayFrame(rect);
			//状态栏高度
			int statusBarHeight = rect.top;
			// Re-read because a menu pick writes the preference before it switches maps.
			campus = AppModel.getPrefString("key_map_campus", "");
			
			int offsetX = 0;
			
			//需要移动的坐标位置
			if(StringUtil.notEmpty(campus)){
				if(campus.equals(WUTAI)){
					// With dm.widthPixels 1080, WUTAI gives offsetX = -(390 - 540) = 150.
					// JIANGNING with a 2000-pixel-wide bitmap gives -(1000 - 540) = -460.
					offsetX = -(390-dm.widthPixels/2);
				}else if(campus.equals(JIANGNING)){
					offsetX =  -(bitmap.getWidth()/2-dm.widthPixels/2);
				}
			}else{
				//默认初始化五台校区地址
				offsetX =  -(390-dm.widthPixels/2);
			}
			
			// Bitmap height 1600, dm.heightPixels 1920, title bar 144 and status bar 72 give
			// -(1600 - 1920 + 144 + 72) = 104.
			int offsetY = -(bitmap.getHeight()- dm.heightPixels+ mTitleBar.getHeight() + statusBarHeight);
			mImageView.onDrag(offsetX, offsetY);
			//执行完毕置为false
			isFirstLoad = false;
		}
	}
	
	private void initPopMenu(String campus){
		
		itemList.clear();
		// WUTAI is checked when it is the stored campus, or when the stored value is neither name,
		// which matches the default map.
		MettingAddressDto dto = new MettingAddressDto("1","五台校区");
		if(WUTAI.equals(campus)){
			dto.setChecked(true);
		}else{
			if(!JIANGNING.equals(campus)){
				dto.setChecked(true);
			}
		}
				
		itemList.add(dto);
		
		MettingAddressDto dto1 = new MettingAddressDto("2","江宁校区");
		if(JIANGNING.equals(campus)){
			dto1.setChecked(true);
		}
		itemList.add(dto1);
		
		// A new menu is created on each open and filled from the freshly built itemList.
		mPopMenu = new MettingAddressPopMenu(this);
		mPopMenu.addItems(itemList);
		mPopMenu.showAsDropDown(mTitleBar.getBtnRight());	  
		
		mPopMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				TextView tv = (TextView) view.findViewById(R.id.metting_address_textView);
				if(tv!= null){
					// The clicked row's DTO is taken from the text view's tag. Picking the campus
					// already shown still reloads its map.
					MettingAddressDto dto = (MettingAddressDto) tv.getTag();
					if(dto != null){
						resetCampusCheckStatus();

						if(WUTAI.equals(dto.getMettingAddressType())){
							AppModel.setPrefString("key_map_campus", WUTAI);
							initWuTai();
						}else if(JIANGNING.equals(dto.getMettingAddressType())){
							AppModel.setPrefString("key_map_campus", JIANGNING);
							initJiangNing();
						}
						
						mPopMenu.dismiss();
					}
				}
			}
		});
	}
	
	/**
	 * Clears every flag; the list is rebuilt on the next open in any case.
	 */
	private void resetCampusCheckStatus(){
		for(MettingAddressDto item : itemList){
			item.setChecked(false);
		}
	}

}
