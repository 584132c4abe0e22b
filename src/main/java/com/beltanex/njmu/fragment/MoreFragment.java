/*
 * A "more" page with a title bar that has no left button and three rows, each opening another
 * activity: feedback, share invitation or about. All row clicks come to onClick, which picks the
 * target by view id.
 */
package com.beltanex.njmu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.AboutActivity;
import com.beltanex.njmu.activity.FeedBackActivity;
import com.beltanex.njmu.activity.ShareActivity;
import com.beltanex.njmu.widget.TitleBar;

/**
 * 更多
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = MoreFragment.class.getSimpleName();

    private TitleBar mTitleBar;
    private RelativeLayout mSuggestion;
    private RelativeLayout mInvite;
    private RelativeLayout mAbout;

    /**
     * Takes no arguments, since the page needs no data.
     */
    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.e(TAG, "create MoreFragment...");
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
        mTitleBar.setmActivity(getActivity());
        mTitleBar.setTitleName("更多");
        mTitleBar.showBtnLeft(false);

        mSuggestion = (RelativeLayout) view.findViewById(R.id.more_suggestion);
        mInvite = (RelativeLayout) view.findViewById(R.id.more_invite);
        mAbout = (RelativeLayout) view.findViewById(R.id.more_about);

        // The fragment itself is the click listener for all three rows.
        mSuggestion.setOnClickListener(this);
        mInvite.setOnClickListener(this);
        mAbout.setOnClickListener(this);

        return view;
    }

    /**
     * Both message hooks are empty because nothing here sends a request.
     */
    @Override
    protected void onSuccessMessage(Message msg) {
    }

    @Override
    protected void onErrorMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        // One intent is built per click, and only its target class depends on the row. An unknown
        // id starts nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.more_suggestion:
            intent.setClass(getActivity(), FeedBackActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, if the target activity is already in the task, the
            // activities above it are closed. That existing instance then gets the intent through
            // onNewIntent instead of a new copy being made. The other two rows use the same flags.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            break;
        case R.id.more_invite:
            intent.setClass(getActivity(), ShareActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            break;
        case R.id.more_about:
            intent.setClass(getActivity(), AboutActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            break;
        default:
            break;
        }
    }
}
