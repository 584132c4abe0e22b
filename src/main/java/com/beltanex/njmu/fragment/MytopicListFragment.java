/*
 * Lists the topics of one forum (faDto) in a pull-to-refresh list. They are sorted by send time,
 * reply time or essence according to the "key_mytopic_type" argument ("0", "1" or "2"). Page 0
 * loads whenever the fragment becomes visible; pulling down refreshes, and the footer loads the
 * next page. Each reply arrives on mHandler and its rows are read from AppModel's list for that
 * type. updateListData then merges them in one of three modes chosen by isRefresh and isMore.
 * Topic details and the new-topic screen are opened for a result, so deletions and new posts
 * update the list.
 */
package com.beltanex.njmu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.fragment.AppBaseFragment;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.ForumSendTopicAcitvity;
import com.beltanex.njmu.activity.MyFourmTopicDetailsActivity;
import com.beltanex.njmu.adapter.MyForumTopicListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.ForumAttentionDto;
import com.beltanex.njmu.domain.TopicDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表主题列表
 */
@SuppressLint("ValidFragment")
public class MytopicListFragment extends AppBaseFragment implements PullToRefreshListView.PullToRefreshListViewListener, AdapterView.OnItemClickListener {
  private MyForumTopicListAdapter adapter;
  private PullToRefreshListView listView;
  /**
   * All rows the adapter shows; a refresh replaces them and load-more appends to them.
   */
  private List<TopicDto> topicListData = new ArrayList<TopicDto>();
  /**
   * The last page received for each sort type. Its size compared with pageSize decides whether the
   * footer offers more.
   */
  private List<TopicDto> sendTimeList = new ArrayList<TopicDto>();
  private List<TopicDto> replyTimeList = new ArrayList<TopicDto>();
  private List<TopicDto> essenceList = new ArrayList<TopicDto>();
  private String mytopicType;
  /**
   * Set before a request and cleared when its reply is merged. When both are false, the reply is a
   * first load that rebuilds the adapter.
   */
  private boolean isRefresh = false;
  private boolean isMore = false;
  /**
   * Rows per page. It also divides the shown count to give the next page index.
   */
  private Integer pageSize = 15;
  private ProgressBar footerProgressBar;// 下拉动状图标
  private TextView footerHintText;// 下拉文字提示
  
  public MyForumTopicListAdapter getAdapter() {
    return adapter;
  }

  public void setAdapter(MyForumTopicListAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * The forum whose topics are listed. Its fid goes into every list request and into the new-topic
   * screen.
   */
  private ForumAttentionDto faDto ;

  /**
   * faDto is set here, so the fragment is built through newInstance with the forum to load. The
   * system recreates it through the empty constructor, and onCreate takes faDto back from the
   * saved state.
   */
  public MytopicListFragment(ForumAttentionDto  faDto2) {
    faDto = faDto2;
  }

  public MytopicListFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // faDto is filled here only when the constructor left it empty and saved state exists, that
    // is, when the system recreated the fragment.
    if (faDto == null && savedInstanceState != null) {
      faDto = (ForumAttentionDto) savedInstanceState.getSerializable("key_forum");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the key that onCreate reads it back from.
    outState.putSerializable("key_forum", faDto);
  }

  @Override
  protected void onHandleMessage(Message msg) {
    hideProgress();
    // All three sort codes end the same way because loadTopicListDone picks the list by
    // mytopicType, not by the message.
    switch (msg.what) {
    // 发表时间排序
    case 1057:
    case 1051:
    case 1058:
      loadTopicListDone();
      break;
    }
  }

  public static MytopicListFragment newInstance(ForumAttentionDto faDto ) {
    MytopicListFragment fragment = new MytopicListFragment(faDto);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.forum_mgtopic_listview, container, false);
    listView = (PullToRefreshListView) view.findViewById(R.id.forum_my_posts_listview);
    // The footer parts come from the list's own footer view, so loading state shows there.
    footerProgressBar = (ProgressBar) listView.getmFooterView().findViewById(R.id.listview_footer_progressbar);
    footerHintText = (TextView) listView.getmFooterView().findViewById(R.id.listview_footer_hint_textview);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    String type;
    TopicDto delDto;
    // -1 is Activity.RESULT_OK; other results change nothing. Code 118 returns from the new-topic
    // screen and reloads page 0 as a first load, which rebuilds the adapter. Code 116 returns from
    // the topic details.
    if (resultCode == -1) {
      switch (requestCode) {
      case 118:
        loadTopicList(mytopicType, 0);
        break;
      case 116: {
        // The extras carry the deleted topic and the type that was passed when the details were
        // opened.
        Bundle bundle = data.getExtras();
        delDto = (TopicDto) bundle.getSerializable("key_forum_club_obj");
        type = bundle.getString("key_topic_type");
        // The deleted tid is matched against every shown row, whatever the type, and matching
        // rows are removed from the shown list.
        if ("0".equals(type)) {
          List<TopicDto> sendTimeListTemp = new ArrayList<TopicDto>();
          for (TopicDto post2 : topicListData) {
            if (delDto.getTid() == post2.getTid()) {
              sendTimeListTemp.add(post2);
            }
          }
          topicListData.removeAll(sendTimeListTemp);
          adapter.notifyDataSetChanged();
        } else if ("1".equals(type)) {
          List<TopicDto> replyTimeListTemp = new ArrayList<TopicDto>();
          for (TopicDto post2 : topicListData) {
            if (delDto.getTid() == post2.getTid()) {
              replyTimeListTemp.add(post2);
            }
          }
          topicListData.removeAll(replyTimeListTemp);
          adapter.notifyDataSetChanged();
        } else if ("2".equals(type)) {
          List<TopicDto> essenListTemp = new ArrayList<TopicDto>();
          for (TopicDto post2 : topicListData) {
            if (delDto.getTid() == post2.getTid()) {
              essenListTemp.add(post2);
            }
          }
          topicListData.removeAll(essenListTemp);
          adapter.notifyDataSetChanged();
        }
      }
        break;
      }
    }
  }

  // 发布帖子
  public void sendIntentForum() {
    // Request code 118 makes onActivityResult reload the first page when this screen returns
    // RESULT_OK.
    Intent intent = new Intent(getActivity(), ForumSendTopicAcitvity.class);
    intent.putExtra("key_forum_fid", faDto.getFid());
    startActivityForResult(intent, 118);
  }

  // 加载话题
  private void loadTopicList(String mytopicType, int index) {
    // The three branches differ only in sort value (1, 2, 4) and reply code (1057, 1051, 1058).
    // index is a 0-based page number.
    if ("0".equals(mytopicType)) {
      // 发表时间排序
      showProgress("加载中...");
      HttpRequestParam param = new HttpRequestParam();
      TopicDto tdto = new TopicDto();
      tdto.setFid(faDto.getFid());
      tdto.setSort(1);
      tdto.setPageIndex(index);
      tdto.setPageSize(pageSize);
      param.setUrl(AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/njmu/list");
      // 请求消息常量
      param.setWhat(1057);
      param.setParams(tdto);

      AppController.setUIHandler(Integer.valueOf(1057), mHandler);
      AppController.sendRequest(param);

    } else if ("1".equals(mytopicType)) {

      showProgress("加载中...");
      // 回复时间排序
      HttpRequestParam param = new HttpRequestParam();
      TopicDto tdto = new TopicDto();
      tdto.setFid(faDto.getFid());
      tdto.setSort(2);
      tdto.setPageIndex(index);
      tdto.setPageSize(pageSize);
      param.setUrl(AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/njmu/list");
      // 请求消息常量
      param.setWhat(1051);
      param.setParams(tdto);

      AppController.setUIHandler(Integer.valueOf(1051), mHandler);
      AppController.sendRequest(param);

    } else if ("2".equals(mytopicType)) {

      showProgress("加载中...");
      // 精华排序
      HttpRequestParam param = new HttpRequestParam();
      TopicDto tdto = new TopicDto();
      tdto.setFid(faDto.getFid());
      tdto.setSort(4);
      tdto.setPageIndex(index);
      tdto.setPageSize(pageSize);
      param.setUrl(AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/njmu/list");
      // 请求消息常量
      param.setWhat(1058);
      param.setParams(tdto);
      AppController.setUIHandler(Integer.valueOf(1058), mHandler);
      AppController.sendRequest(param);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    mytopicType = getArguments().getString("key_mytopic_type");
    if (isVisibleToUser) {
      loadTopicList(mytopicType, 0);
    }
  }

  /**
   * The reply message is not read; the rows come from the AppModel list for the current type. For
   * the footer, an empty page shows empty, 15 or more rows show more, and 1 to 14 rows show
   * complete. A null list becomes an empty one, so updateListData never gets null from here.
   */
  private void loadTopicListDone() {
    hideProgress();
    onLoad();
    if ("0".equals(mytopicType)) {
      sendTimeList = AppModel.sendTimeTopicList;
      if (sendTimeList != null) {
        if (sendTimeList.size() == 0) {
          footerHintText.setText(R.string.load_empty);
        } else if (sendTimeList.size() >= pageSize) {
          footerHintText.setText(R.string.load_more);
        } else {
          footerHintText.setText(R.string.load_full);
        }
      } else {
        sendTimeList = new ArrayList<TopicDto>();
      }
      updateListData(sendTimeList);
    } else if ("1".equals(mytopicType)) {
      replyTimeList = AppModel.replyTimeTopicList;

      if (replyTimeList != null) {
        if (replyTimeList.size() == 0) {
          footerHintText.setText(R.string.load_empty);
        } else if (replyTimeList.size() >= pageSize) {
          footerHintText.setText(R.string.load_more);
        } else {
          footerHintText.setText(R.string.load_full);
        }
      } else {
        replyTimeList = new ArrayList<TopicDto>();
      }
      updateListData(replyTimeList);
    } else if ("2".equals(mytopicType)) {
      essenceList = AppModel.essenceTopicList;

      if (essenceList != null) {
        if (essenceList.size() == 0) {
          footerHintText.setText(R.string.load_empty);
        } else if (essenceList.size() >= pageSize) {
          footerHintText.setText(R.string.load_more);
        } else {
          footerHintText.setText(R.string.load_full);
        }
      } else {
        essenceList = new ArrayList<TopicDto>();
      }
      updateListData(essenceList);
    }
  }

  @Override
  public void onRefresh() {
    // Page 0 with isRefresh set replaces the rows in place instead of rebuilding the adapter.
    isRefresh = true;
    loadTopicList(mytopicType, 0);
  }

  @Override
  public void onLoadMore() {
    footerProgressBar.setVisibility(View.VISIBLE);
    footerHintText.setText(R.string.load_ing);
    isMore = true;
    if ("0".equals(mytopicType)) {
      // The next page index is the shown count divided by pageSize in integer division. For
      // example, 30 rows give page 2, the third page.
      loadTopicList(mytopicType, topicListData.size() / pageSize);
    } else if ("1".equals(mytopicType)) {
      loadTopicList(mytopicType, topicListData.size() / pageSize);
    } else if ("2".equals(mytopicType)) {
      loadTopicList(mytopicType, topicListData.size() / pageSize);
    }
  }

  // 更新上拉框刷新时间
  private void onLoad() {
    // Closes the pull header and stamps it with the current time.
    listView.stopRefresh();
    listView.setRefreshTime(DateUtil.getDetailDate());
  }

  // 更新数据
  private void updateListData(List<TopicDto> tpList) {
    // Refresh and load-more only notify the existing adapter, so they need a first load to have
    // built it.
    if (isRefresh) {
      // 上拉刷新数据更新
      if (tpList != null) {
        topicListData.clear();
        topicListData.addAll(tpList);
        adapter.notifyDataSetChanged();
        isRefresh = false;
      }
    } else if (isMore) {
      // 上拉加载数据更新
      if (tpList != null) {
        topicListData.addAll(tpList);
        // 对加载更多进行判定，若加载到0条数据，footerView 显示已加载完毕
        if ("0".equals(mytopicType)) {
          // This is judged by the size of the page just received, not of the whole list.
          if (sendTimeList.size() >= pageSize) {
            footerHintText.setText(R.string.load_more);
          } else {
            footerHintText.setText(R.string.load_full);
          }
        } else if ("1".equals(mytopicType)) {
          if (replyTimeList.size() >= pageSize) {
            footerHintText.setText(R.string.load_more);
          } else {
            footerHintText.setText(R.string.load_full);
          }
        } else if ("2".equals(mytopicType)) {
          if (essenceList.size() >= pageSize) {
            footerHintText.setText(R.string.load_more);
          } else {
            footerHintText.setText(R.string.load_full);
          }
        }
        adapter.notifyDataSetChanged();

        // Ends the footer loading state. Resetting isMore keeps a later first-page reply from
        // being appended.
        listView.stopLoadMore();
        footerProgressBar.setVisibility(View.INVISIBLE);
        isMore = false;
      }
    } else {
      hideProgress();
      // An empty page makes topicListData the same object as tpList, which can be the AppModel
      // list. Otherwise the rows are copied through tempList first, since clear would also empty
      // tpList if it were that same object.
      if (tpList != null && tpList.size() == 0) {
        footerHintText.setText(R.string.load_empty);
        topicListData = tpList;
      } else {
        List<TopicDto> tempList = new ArrayList<TopicDto>();
        tempList.addAll(tpList);
        topicListData.clear();
        topicListData.addAll(tempList);
      }
      // A first load always builds a new adapter and sets both listeners, which refresh and
      // load-more then rely on.
      adapter = new MyForumTopicListAdapter(getActivity(), topicListData);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(this);
      listView.setPullToRefreshListViewListener(this);
    }

  }

  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    // A footer click loads more only if the last page for this type was full. Otherwise it shows
    // the empty or complete hint.
    if (arg1 == listView.getmFooterView()) {
      if ("0".equals(mytopicType)) {
        if (sendTimeList.size() >= pageSize) {
          onLoadMore();
        } else if (sendTimeList.size() == 0) {
          footerHintText.setText(R.string.load_empty);
        } else {
          footerHintText.setText(R.string.load_full);
        }
      } else if ("1".equals(mytopicType)) {
        if (replyTimeList.size() >= pageSize) {
          onLoadMore();
        } else if (replyTimeList.size() == 0) {
          footerHintText.setText(R.string.load_empty);
        } else {
          footerHintText.setText(R.string.load_full);
        }
      } else if ("2".equals(mytopicType)) {
        if (essenceList.size() >= pageSize) {
          onLoadMore();
        } else if (essenceList.size() == 0) {
          footerHintText.setText(R.string.load_empty);
        } else {
          footerHintText.setText(R.string.load_full);
        }
      }
    } else {
      // The row's TopicDto is taken from the tag on its content text view. The type is passed
      // along so the details screen can return it with a deletion under request code 116.
      TextView tv = (TextView) arg1.findViewById(R.id.fourm_topic_content);
      TopicDto dto = (TopicDto) tv.getTag();
      Intent intent = new Intent(getActivity(), MyFourmTopicDetailsActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("key_forum_club_obj", dto);
      bundle.putString("key_topic_type", mytopicType);// 根据这个参数判断删除地点
      intent.putExtras(bundle);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivityForResult(intent, 116);
    }

  }
}
