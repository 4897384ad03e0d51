/*
 * A full-screen, non-cancelable loading dialog that shows a message and, while its activity is
 * still alive, stays on screen for one more second after any dismiss request.
 */
package com.garlerel.employee.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.util.SystemUtil;

public class LoadDataDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private String str = "数据加载中......";
    private TextView tv;

    public LoadDataDialog(Activity activity) {
        super(activity, R.style.dialog4load);
        this.activity = activity;
    }

    public LoadDataDialog(Activity activity, String str) {
        super(activity, R.style.dialog4load);
        this.activity = activity;
        this.str = str;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    Handler mHandler = new Handler();


    @Override
    public void dismiss() {
        try {
            // A finishing activity gets an immediate close; otherwise the close is posted 1000 ms
            // later through diss. A dialog that is not showing is left alone, and any exception is
            // only printed.
            if (activity.isFinishing() && this.isShowing()) {
                super.dismiss();
            } else if (this.isShowing()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        diss();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes at once, bypassing the one-second delay in dismiss.
     */
    public void diss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_date_dialog);
        setCancelable(false);
        Window window = getWindow();
        WindowManager.LayoutParams l = window.getAttributes();
        // Sized to the full screen width and height reported by SystemUtil.
        l.width = SystemUtil.getScreenWidth(activity);
        l.height = SystemUtil.getScreenHeight(activity);
        window.setAttributes(l);
        tv = (TextView) findViewById(R.id.name);
        tv.setText(str);

    }

    /**
     * tv is only bound in onCreate, so this needs the dialog to have been shown first.
     */
    public void setContent(String str) {
        tv.setText(str);
    }

    /**
     * Returns this so creation and showing can be chained.
     */
    public LoadDataDialog showDialog() {
        show();
        return this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
