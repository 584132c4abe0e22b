/*
 * Base class for FragmentActivity screens. onCreate registers the activity in the application's
 * shared list, sets the layout from getLayoutId, then calls initWidget and after it
 * initializedData. onDestroy removes the activity from that list unless onDestoryDoKill is false.
 * The send methods post messages through MainHandler, which passes each one to the subclass's
 * onHandleMessage. A single progress dialog is created on first use and reused, and it is hidden
 * on pause.
 */
package com.beltanex.android.framework.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.android.framework.constant.BaseContants;

/**
 * 继承此类来编写Activity，着 Activity 在配置文件中必须配置在< application>标签内的< activity></activity>标签内
 */
public abstract class AppFragmentActivity extends FragmentActivity {

    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * activity and is never null in any lifecycle callback.
     */
    protected MainHandler mHandler;

    /**
     * Null until the first showProgress call; after that the same dialog is reused with a new
     * message.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Set only after setContentView, so it is still null in the constructor; initWidget and
     * initializedData can rely on it.
     */
    protected Context mContext;

    /**
     * 标识销毁时是否从APP中移除该Activity
     */
    protected boolean onDestoryDoKill = true;

    protected AppFragmentActivity() {
        mHandler = new MainHandler();
    }

    /**
     * 获取资源id，即在R.layout文件中创建的视图。
     */
    protected abstract int getLayoutId();

    /**
     * 初始化画面
     */
    protected abstract void initWidget();

    /**
     * 初始化数据
     */
    protected abstract void initializedData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //向APP添加Activity
        EveryoneApplication.application.addActivity(this);
        // The layout must be set before initWidget looks up views, and initWidget runs before
        // initializedData, so data setup can use views prepared there.
        setContentView(getLayoutId());
        mContext = this;
        initWidget();
        initializedData();
    }

    /**
     * 暂停Activity的时候，如果进度条存在则隐藏
     */
    @Override
    protected void onPause() {
        // Only dismisses the dialog; the object is kept, so the next showProgress reuses it.
        hideProgress();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // When false, the activity stays in the application's list after destruction, and
        // killActivity is never called for it.
        if (onDestoryDoKill) {
            //从APP中删除Activity
            EveryoneApplication.application.killActivity(this);
        }
        super.onDestroy();
    }

    /**
     * Receives every message sent through sendEmptyMessages, sendMessages and
     * sendMessagesFileDownloadDone, on the handler's thread; subclasses branch on msg.what.
     */
    protected abstract void onHandleMessage(Message msg);

    public void sendEmptyMessages(int msgid) {
        mHandler.sendEmptyMessage(msgid);
    }

    public void sendMessages(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * Posts DOWNLOAD_FILE_DONE (999), so a subclass's own what codes must not use that value.
     */
    public void sendMessagesFileDownloadDone() {
        mHandler.sendEmptyMessage(BaseContants.SysMessageWhat.DOWNLOAD_FILE_DONE);
    }

    /**
     * 创建进度条
     *
     * @param msg 输入需要显示的提示性信息
     */
    private ProgressDialog createProgressDialog(final String msg) {
        ProgressDialog progress = new ProgressDialog(this);
        // Cancelable, so the back key can dismiss it; a later showProgress shows it again.
        progress.setCancelable(true);
        progress.setMessage(msg);
        return progress;
    }

    /**
     * Calling this while the dialog is visible only replaces its text, because the existing dialog
     * is reused.
     */
    public void showProgress(String msg) {
        if (this.mProgressDialog == null) {
            this.mProgressDialog = this.createProgressDialog(msg);
        }
        this.mProgressDialog.setMessage(msg);
        this.mProgressDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * msgid is a string resource id, which Toast.makeText resolves to text.
     */
    public void showToast(int msgid) {
        Toast.makeText(this, msgid, Toast.LENGTH_LONG).show();
    }

    private AlertDialog createAlertDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        // The only button just dismisses the dialog, so the caller gets no callback.
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * 提示错误信息，模态对话框。
     */
    public void showAlert(String title, String msg) {
        // A new dialog is built on every call, unlike the reused progress dialog.
        AlertDialog alert = createAlertDialog(title, msg);
        alert.show();
    }

    public void showConnectFailedAlert() {
        AlertDialog alert = createAlertDialog("", "连接网络异常，请检查网络设置");
        alert.show();
    }

    /**
     * Non-static inner class, so handleMessage can call the enclosing activity's onHandleMessage.
     */
    public class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    }
}
