/*
 * Shows a paged list of videos in a pull-to-refresh XListView and opens a player when an item is
 * tapped. initializedData and the list's refresh and load-more callbacks all go through
 * getVideoList, which posts a request to /xqVideo/list under message code 1074. The reply arrives
 * in onSuccessMessage or onErrorMessage and is merged into dtos. dtos is the same list object the
 * adapter renders, so changing it and calling notifyDataSetChanged is what updates the screen.
 * currentPage, pendingAction and isFirstLoad carry state from a request to its reply.
 */
package com.beltanex.njmu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.XqVideoDto;
import com.beltanex.njmu.widget.TitleBar;
import com.beltanex.njmu.widget.waterfall.view.PLA_AdapterView;
import com.beltanex.njmu.widget.waterfall.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 校庆视频
 */
public class SchoolAnnVideoActivity extends BaseActivity implements XListView.IXListViewListener,PLA_AdapterView.OnItemClickListener {
    private static final int ACTION_REFRESH = 1;
    private static final int ACTION_MORE = 2;
    private TitleBar mTitleBar;
    private XListView mAdapterView = null;
    private StaggeredAdapter mAdapter = null;

    private DisplayImageOptions options;

    /**
     * Pages are 0-based. onRefresh resets this to 0, onLoadMore increments it before sending,
     * and a failed load-more steps it back so the retry asks for the same page.
     */
    private int currentPage = 0;
    /**
     * Action of the request most recently sent; onErrorMessage uses it to decide whether to step
     * currentPage back.
     */
    private int pendingAction = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<XqVideoDto> dtos = new ArrayList<XqVideoDto>();
    /**
     * True until the first successful reply, so the blocking progress dialog appears only for the
     * first request and later loads rely on the list's own indicators.
     */
    private boolean isFirstLoad = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_school_ann_video;
    }

    @Override
    protected void initWidget() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setmActivity(this);
        mTitleBar.setTitleName("校庆视频");
        mAdapterView = (XListView) findViewById(R.id.list);
        mAdapterView.setPullLoadEnable(true, false);
        mAdapterView.setXListViewListener(this);
        // 为adapterView添加适配器
        mAdapter = new StaggeredAdapter(this, dtos);
        mAdapterView.setAdapter(mAdapter);
        mAdapterView.setOnItemClickListener(this);


        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.url_image_loading)
        .showImageForEmptyUri(R.drawable.url_image_loading)
        .showImageOnFail(R.drawable.url_image_failed)
        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    }



    @Override
    protected void initializedData() {
        getVideoList(currentPage,ACTION_REFRESH);

    }



    @Override
    protected void onSuccessMessage(Message msg) {
        switch (msg.what) {
        case 1074:
            getVideoListDone(msg);
            hideProgress();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onErrorMessage(Message msg) {
        // Every error, whatever its code, ends in the same toast, closes the progress dialog and
        // stops the list's indicators.
        showToast("加载失败");
        hideProgress();
        mAdapterView.stopRefresh();
        mAdapterView.stopLoadMore();
        // Only a failed load-more is undone, and only above page 0: if page 2 fails, currentPage
        // drops to 1. Clearing pendingAction afterwards keeps a second error report from stepping
        // it back again.
        if (pendingAction == ACTION_MORE && currentPage > 0) {
            currentPage--;
        }
        pendingAction = 0;
    }

    private void getVideoList(final int xpage,final int actionType) {
        if (isFirstLoad) {
            showProgress("正在加载...");
        }
        HttpRequestParam param = new HttpRequestParam();
        XqVideoDto dto = new XqVideoDto();
        dto.setPage(xpage);
        dto.setActionType(actionType);
        pendingAction = actionType;

        param.setUrl("/xqVideo/list");
        param.setWhat(1074);
        param.setParams(dto);
        // The handler is registered under the same code 1074 given to setWhat, which is how the
        // reply is routed back to this activity's mHandler.
        AppController.setUIHandler(1074, mHandler);
        AppController.sendRequest(param);
    }

    private void getVideoListDone(Message msg) {

        if (isFirstLoad) {
            isFirstLoad = false;
        }

        HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
        // The action type is read from the request echoed in the response, not from pendingAction,
        // so each reply is applied according to the request that produced it. A missing param
        // leaves actionType 0, which matches neither branch below.
        HttpRequestParam requestParam = resEntity.getRequestParam();
        XqVideoDto param = (XqVideoDto) requestParam.getParams();
        int actionType = 0;
        if (param != null) {
            actionType = param.getActionType();
        }

        String items = resEntity.getItems();
        List<XqVideoDto> videoDtos = JsonUtil.parseList(items, XqVideoDto.class);
        // A null parse result leaves the current list untouched.
        if (videoDtos != null) {
            // A refresh replaces the whole list, stamps the refresh time and decides whether more
            // pages exist. 20 is treated as the page size: a reply of 12 items turns pull-to-load
            // off with (false, true), while a full 20 turns it back on.
            if (actionType == ACTION_REFRESH) {
                dtos.clear();
                dtos.addAll(videoDtos);
                mAdapter.notifyDataSetChanged();

                mAdapterView.stopRefresh();
                mAdapterView.setRefreshTime(DateUtil.dateToString
                        (new Date(), "yyyy年MM月dd日 HH:mm"));
                //如果加载数量小于一页
                if (videoDtos.size() < 20) {
                    mAdapterView.setPullLoadEnable(false, true);
                } else {
                    mAdapterView.setPullLoadEnable(true, false);
                }
            }
            else if (actionType == ACTION_MORE) {

                // A load-more appends and can only turn pull-to-load off; after a short page it
                // stays off until a refresh turns it back on.
                dtos.addAll(videoDtos);
                mAdapter.notifyDataSetChanged();
                mAdapterView.stopLoadMore();
                if (videoDtos.size() < 20) {
                    mAdapterView.setPullLoadEnable(false, true);
                }
            }
        }
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Starting over at page 0 also discards any earlier load-more increments.
        currentPage = 0;
        getVideoList(currentPage,ACTION_REFRESH);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        currentPage++;
        getVideoList(currentPage,ACTION_MORE);
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // The tapped item's XqVideoDto comes from the title view's tag set in getView, not from
        // position; a row whose tag is null opens nothing.
        TextView textView = (TextView)view.findViewById(R.id.news_title);
        if (textView!= null) {
            XqVideoDto dto = (XqVideoDto) textView.getTag();
            if (dto != null) {
                String videoPath = dto.getPlayPath();
                Intent intent = new Intent(this, VideoPlayActivity.class);
                intent.putExtra("key_video_path", videoPath);
                startActivity(intent);
            }
        }
    }

    /**
     * Renders the list it is given by reference (here the activity's dtos), so every change the
     * activity makes to that list shows once notifyDataSetChanged is called.
     */
    public class StaggeredAdapter extends BaseAdapter {
        private Context mContext;
        private List<XqVideoDto> list;

        public StaggeredAdapter(Context mContext, List<XqVideoDto> list) {
            super();
            this.mContext = mContext;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views looked up once, and a recycled row fetches
            // them back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.items_video_info, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.news_pic);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.news_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            XqVideoDto dto = list.get(position);
            if(dto != null){
                holder.titleView.setText(dto.getTitle());
                // Thumbnails are server-relative paths joined with File.separator, which is "/" on
                // Android: "thumb/v1.jpg" becomes SERVER_URL + "/thumb/v1.jpg".
                imageLoader.displayImage(AppEnvironmentConfig.SERVER_URL+ File.separator + dto.getThumbnail(),
                        holder.imageView,
                        options);
            }

            // Set even when dto is null, so a recycled row never keeps the previous item's tag for
            // onItemClick to open.
            holder.titleView.setTag(dto);
            return convertView;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /** 添加一组图片，添加在最后面 */
        public void addItemLast(List<XqVideoDto> datas) {
            list.addAll(datas);
        }

        /** 添加一组图片,添加在最前面 */
        public void addItemTop(List<XqVideoDto> datas) {
            for (XqVideoDto info : datas) {
                list.add(0, info);
            }
        }

        class ViewHolder {
            ImageView imageView;
            TextView titleView;
        }

    }

}
