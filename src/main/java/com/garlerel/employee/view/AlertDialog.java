/*
 * Builds a confirm dialog from the dialog_alert layout in its constructor. Callers then set the
 * message, the confirm button's text and a listener. Cancel only dismisses; the confirm button
 * dismisses first and then calls the listener, if one is set.
 */
package com.garlerel.employee.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.util.SystemUtil;

/**
 * The app's confirm dialog (layout dialog_alert: tv_content, cancle, sure), 90% of the screen
 * wide. Both buttons close it; sure then calls the SureButtonListener.
 */
public class AlertDialog extends Dialog {

	public interface SureButtonListener {
		void clickEvent();
	}

	private TextView tvContent;
	private TextView btnSure;
	private SureButtonListener sureButtonListener;

	public AlertDialog(Context context) {
		super(context, R.style.dialog4style);
		View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		tvContent = (TextView) rootView.findViewById(R.id.tv_content);
		btnSure = (TextView) rootView.findViewById(R.id.sure);
		rootView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already dismissed when clickEvent runs, and a null listener just
				// closes it.
				dismiss();
				if (sureButtonListener != null) {
					sureButtonListener.clickEvent();
				}
			}
		});
		// A touch outside the dialog no longer closes it, but the back key is not blocked here.
		setCanceledOnTouchOutside(false);
		setContentView(rootView);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The width is computed from the screen width: on a screen 1080 px wide, (int) 972.0 gives
		// 972 px.
		lp.width = (int) (SystemUtil.getScreenWidth(context) * 0.9);
		dialogWindow.setAttributes(lp);
	}

	public void setTvBtnSure(String text) {
		btnSure.setText(text);
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	public void setSureButtonListener(SureButtonListener listener) {
		sureButtonListener = listener;
	}
}
