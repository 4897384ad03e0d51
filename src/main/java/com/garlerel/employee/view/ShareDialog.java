/*
 * A bottom sheet offering four share targets plus a close button, built on the ShareSDK
 * OnekeyShare helper. Callers set fields through the setters, then show the dialog. onCreate reads
 * title, isHit, shareText and imgResId once to lay out the sheet. showShare reads shareTitle,
 * shareText, url and callback each time a target is tapped. Each target closes the sheet before
 * opening the share flow for that platform.
 */
package com.garlerel.employee.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garlerel.employee.R;
import com.garlerel.employee.util.SystemUtil;

public class ShareDialog extends Dialog implements View.OnClickListener {

	private PlatformActionListener callback;
	private Context context;
	/**
	 * When true, the hint text replaces the share text in the sheet.
	 */
	private boolean isHit = false;

	private String shareTitle,title,shareText;
	private int imgResId;
	private ImageView imgShow;
	private TextView tvTitle;
	private TextView tvHitText;
	private TextView tvText;
	private String url;

	public ShareDialog(Context context) {
		super(context, R.style.dialog4style);
		this.context = context;
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full screen width, anchored to the bottom with the popup animation; tapping outside
		// closes it.
		lp.width = SystemUtil.getScreenWidth(context);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.popwin_anim_style);
		setCanceledOnTouchOutside(true);

		findViewById(R.id.img_WechatMoments).setOnClickListener(this);
		findViewById(R.id.img_Wechat).setOnClickListener(this);
		findViewById(R.id.img_QQ).setOnClickListener(this);
		findViewById(R.id.img_QZone).setOnClickListener(this);
		findViewById(R.id.img_close).setOnClickListener(this);
		imgShow = (ImageView) findViewById(R.id.img_show);
		tvText = (TextView) findViewById(R.id.tv_text);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvHitText = (TextView) findViewById(R.id.tv_hit_text);

		tvTitle.setText(title);
		// With isHit set, tvText keeps the visibility the layout gives it; otherwise it is shown
		// only for a non-empty shareText.
		if(isHit){
			tvHitText.setVisibility(View.VISIBLE);
		}else{
			tvHitText.setVisibility(View.GONE);
			if(shareText != null && shareText.length() > 0){
				tvText.setVisibility(View.VISIBLE);
				tvText.setText(shareText);
			}else{
				tvText.setVisibility(View.GONE);
			}
		}

		// A resource id of 0 means no image and hides the view.
		if(imgResId != 0){
			imgShow.setVisibility(View.VISIBLE);
			imgShow.setImageResource(imgResId);
		}else{
			imgShow.setVisibility(View.GONE);
		}

		ShareSDK.initSDK(context);
	}

	@Override
	public void onClick(View view) {
		// Every platform button dismisses first, then starts the share for that platform name;
		// close only dismisses.
		switch (view.getId()) {
		case R.id.img_WechatMoments:
			dismiss();
			showShare(WechatMoments.NAME);
			break;
		case R.id.img_Wechat:
			dismiss();
			showShare(Wechat.NAME);
			break;
		case R.id.img_QQ:
			dismiss();
			showShare(QQ.NAME);
			break;
		case R.id.img_QZone:
			dismiss();
			showShare(QZone.NAME);
			break;
		case R.id.img_close:
			dismiss();
			break;

		default:
			break;
		}
	}

	private void showShare(String platform) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.new_logo, context.getString(R.string.app_name));
		oks.setNotification(R.drawable.new_logo, context.getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		if(shareTitle != null && shareTitle.length() >= 0){
		    // Moments gets title and text joined in one string, e.g. shareTitle "Jobs" and
		    // shareText " near you" give "Jobs near you"; other platforms get shareTitle alone.
		    if(platform.equals(WechatMoments.NAME)){
                oks.setTitle(shareTitle + shareText);
            }else {
                oks.setTitle(shareTitle);
            }
		}
        if(shareText != null && shareText.length() > 0) {
            oks.setText(shareText);
        }
		oks.setImageUrl("http://www.share-host.example/image/logo.png");

		// 未设置链接时使用应用下载地址
		if(url != null && url.length()>0){
		    // A null or empty url falls back to the fixed app download address, here and for
		    // setUrl and setSiteUrl below.
		    oks.setTitleUrl(url);
		}else{
		    oks.setTitleUrl("http://www.share-host.example/resources/android/employee/YuePin4Employee.apk");
		}
		if(url != null && url.length()>0) {
		    oks.setUrl(url);
		}else{
		    oks.setUrl("http://www.share-host.example/resources/android/employee/YuePin4Employee.apk");
		}
		oks.setSite(context.getString(R.string.app_name));
		
		if(url != null && url.length()>0) {
		    oks.setSiteUrl(url);
		}else{
		    oks.setSiteUrl("http://www.share-host.example/resources/android/employee/YuePin4Employee.apk");
		}

		oks.setSilent(true);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		if(platform != null){
			oks.setPlatform(platform);
		}
		// callback is passed as is and stays null unless setCallback was called.
		oks.setCallback(callback);
		oks.show(context);

	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareText() {
		return shareText;
	}

	/**
	 * Used as the sheet text, as the share text, and on Moments appended to the title.
	 */
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Shown in tvTitle. Like isHit, shareText and imgResId, it is read only in onCreate, so it
	 * must be set before the dialog is first shown.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	public boolean isHit() {
		return isHit;
	}

	public void setHit(boolean isHit) {
		this.isHit = isHit;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Null or empty sends shares to the fixed app download address instead.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public PlatformActionListener getCallback() {
		return callback;
	}

	/**
	 * Handed to OnekeyShare unchanged on each share.
	 */
	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

}
