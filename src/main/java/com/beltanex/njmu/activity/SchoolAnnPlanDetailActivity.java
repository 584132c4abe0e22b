/*
 * Shows one schedule entry (an XqSchedule) handed over by the caller. initWidget finds the views
 * and builds the image options, then initializedData copies the entry's fields into the text
 * views. If the entry has a navigation path, it also loads that image and reveals the map panel.
 * Tapping the image opens GroupPictureViewActivity with the URL stored on the image's tag. No
 * request is sent here, so the message handlers have no cases.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.domain.XqSchedule;
import com.beltanex.njmu.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 校庆安排详情
 */
public class SchoolAnnPlanDetailActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar mTitleBar;
    private TextView mTitle;
    private TextView mBeginTime;
    private TextView mEndTime;
    private TextView mPerson;
    private TextView mAddress;
    private TextView mContent;
    private ImageView mMap;
    private RelativeLayout mMapPanel;

    /**
     * Set only from the launching Intent; when the extra is missing it stays null and every view
     * keeps its layout defaults.
     */
    private XqSchedule xSchedule;

    private DisplayImageOptions options;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_school_ann_plan_detail;
    }

    @Override
    protected void initWidget() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setmActivity(this);
        mTitleBar.setTitleName("校庆安排详情");
        mTitle = (TextView) findViewById(R.id.plan_detail_title);
        mBeginTime = (TextView) findViewById(R.id.plan_detail_begin_time);
        mEndTime = (TextView) findViewById(R.id.plan_detail_end_time);
        mPerson = (TextView) findViewById(R.id.plan_detail_person);
        mAddress = (TextView) findViewById(R.id.plan_detail_address);
        mContent = (TextView) findViewById(R.id.plan_detail_content);
        mMap = (ImageView) findViewById(R.id.plan_detail_map);
        mMapPanel = (RelativeLayout) findViewById(R.id.plan_detail_map_panel);

        // Loading, failure and empty-URI cases share one placeholder, RoundedBitmapDisplayer(3)
        // rounds the corners with radius 3, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.topic_url_image_loading)
        .showImageOnFail(R.drawable.topic_url_image_loading)
        .displayer(new RoundedBitmapDisplayer(3))
        .showImageForEmptyUri(R.drawable.topic_url_image_loading)
        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initializedData() {
        // The caller must put a Serializable XqSchedule under this key; any other type there fails
        // the cast with ClassCastException.
        xSchedule = (XqSchedule) getIntent().getSerializableExtra("key_ann_plan_detail");
        if (xSchedule != null) {
            mTitle.setText(xSchedule.getScheduleTitle());
            mBeginTime.setText(xSchedule.getBeginTime());
            mEndTime.setText(xSchedule.getEndTime());
            mPerson.setText(xSchedule.getInvitePerson());
            mAddress.setText(xSchedule.getScheduleAddress());
            mContent.setText(xSchedule.getScheduleContent());

            // Load url image
            String mapUrl = xSchedule.getNavigationUrl();
            // The navigation path is relative to the server: "nav/a.png" becomes SERVER_URL +
            // "/nav/a.png". The full URL goes on the tag because onClick reads it back from there,
            // and the listener is attached only in this branch, so onClick never gets an untagged
            // view.
            if(StringUtil.notEmpty(mapUrl)){
                mapUrl = AppEnvironmentConfig.SERVER_URL + "/" + mapUrl;
                mMap.setTag(mapUrl);
                ImageLoader.getInstance().displayImage(mapUrl, mMap, options);
                mMap.setOnClickListener(this);

                mMapPanel.setVisibility(View.VISIBLE);
            }else{
                // Without a navigation path the whole map panel is taken out of the layout, not
                // just the image.
                mMapPanel.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onSuccessMessage(Message msg) {
        switch (msg.what) {


        default:
            break;
        }
    }

    @Override
    protected void onErrorMessage(Message msg) {
        switch (msg.what) {

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // The viewer takes a list of URLs under "picture_url", so the single map URL is wrapped in
        // a one-element list.
        ArrayList<String> urlList = new ArrayList<String>();
        String mapUrl = (String) v.getTag();
        urlList.add(mapUrl);
        Intent intent = new Intent(this, GroupPictureViewActivity.class);
        intent.putStringArrayListExtra("picture_url", urlList);
        startActivity(intent);
    }

}
