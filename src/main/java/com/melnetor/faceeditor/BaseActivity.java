/*
 * Base screen for the app's activities. onCreate starts the analytics, records the screen size in
 * the shared EditorState and creates a MessageHandler, and pause and resume are reported to the
 * analytics. The handler keeps only a weak reference to the activity and forwards each message to
 * dispatchMessage on the thread that created it. There the what code picks an action: start an
 * activity for a result, finish, clear keep-screen-on, show a toast, or run a Runnable behind a
 * progress dialog. Because handler is null until onCreate, messages can only be sent after it.
 */
package com.melnetor.faceeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnetor.analytics.StatManager;
import com.ixtanex.hz.selfportrait.toast.AppUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {

    protected EditorState state = EditorState.getInstance();
    public MessageHandler handler = null;
    /** Set by the event list screen before onCreate. */
    protected boolean isEventPage = false;

    /**
     * 处理字符串消息及普通的背景任务处理的基础调用
     * 直接使用handler.sendMessage来传递消息。
     */
    public static class MessageHandler extends Handler {
        /**
         * Weak so that pending messages do not keep a finished activity alive. Once the activity
         * is collected, its messages are dropped.
         */
        private WeakReference<BaseActivity> activityRef = null;

        public MessageHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activityHandler = activityRef.get();
            if (activityHandler != null)
                activityHandler.dispatchMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatManager.init(this);
        Display display = getWindowManager().getDefaultDisplay();
        state.screenWidth = display.getWidth();
        state.screenHeight = display.getHeight();

        handler = new MessageHandler(this);
    }

    @Override
    protected void onPause() {
        StatManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onResume(BaseActivity.this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every screen started through this class, including through message 4097, uses the app's
        // slide animations.
        super.startActivityForResult(intent, requestCode);
        // 动画
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Hands the share screen's answer ("toback", the screen to go back to, unless it names this one;
     * or its collage banner's "shareActivityReturnType" 4) on to the screen that opened this one.
     */
    protected void handOnToBack(Intent data) {
        // && binds tighter than ||, so the data is forwarded when the return type is 4, or when
        // "toback" is present and names a different class. If "toback" names this very class,
        // nothing happens and the screen stays open.
        if (data != null && (data.getIntExtra("shareActivityReturnType", 0) == 4
                || data.hasExtra("toback") && !getClass().getName().equals(data.getStringExtra("toback")))) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            // obj must be the Intent and arg1 the request code.
            case 4097:
                startActivityForResult((Intent) msg.obj, msg.arg1);
                break;
            case 4098:
                finish();
                break;
            case 4099: // 取消屏幕常亮
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 4100:
                // arg1 must be non-zero, and arg2 is passed on as the toast duration.
                CommonUtil.assertTrue(msg.arg1 != 0);
                if (msg.arg2 == 0) {
                    msg.arg2 = Toast.LENGTH_SHORT;
                }

                ToastUtil.show(state.appContext, msg.arg2, msg.arg1);
                break;
            case 4101:
                CommonUtil.assertTrue(msg.obj instanceof Runnable);
                // The Runnable in obj runs through runWithProgress with the wait text, and this
                // screen's handler is passed along.
                AppUtil.runWithProgress(this, null, getResources().getString(R.string.edt_dlg_wait), (Runnable)msg.obj, handler);
                break;
            case 4102:
                CommonUtil.assertTrue(msg.obj instanceof Runnable);
                final Dialog dialog = new Dialog(BaseActivity.this, R.style.Theme_dialog);
                dialog.setContentView(R.layout.camera_panel_progress);
                dialog.show();
                final Runnable task = (Runnable)msg.obj;
                // The 50 ms delay lets the dialog show before the task occupies the main thread.
                // The dialog is dismissed after the task returns, so a task that throws leaves it
                // open.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                        dialog.dismiss();
                    }
                }, 50);
                break;
            // Unknown codes are logged and then fail the assertion.
            default:
                LogUtil.logVerbose("BaseActivity", "invalaid message %d", msg.what);
                CommonUtil.assertTrue(false);
        }
    }
}
