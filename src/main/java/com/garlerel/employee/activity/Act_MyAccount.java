/*
 * Shows the user's account summary (photo, name, total and balance) and routes taps to the account
 * info, balance, withdrawal and share screens. Each onResume queues network task 104, and its
 * replies arrive in getPersonInfoHandler. That handler shows or hides a loading dialog and, on a
 * reply with arg1 500 and arg2 1, reads the "member" JSON with Gson and fills servant and the
 * views. servant stays null until that first reply, so the share and withdraw taps do nothing
 * before it. Session-expired replies open a re-login dialog that clears the login flag and opens
 * Act_Login.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.MemberBean;
import com.garlerel.employee.bean.ServantBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.ShareDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_MyAccount extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Filled by initUI and passed on as the "servant" extra, so ServantBean has to be Serializable
	 * or Parcelable for putExtra to accept it.
	 */
	private ServantBean servant =null;
	private Intent intent;
	
	private ImageView imgPhoto;
	private TextView name,moneyTotal,myBalance;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * True until the first progress message arrives, so the loading dialog is forced open only for
	 * the first request.
	 */
	private boolean isFirst;
	private LoadDataDialog loadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_account);
		
		// Empty or failed photo URLs show ic_tx; loaded images are cached in memory and on disc
		// and drawn with rounded corners of radius 90.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_tx).showImageOnFail(R.drawable.ic_tx)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		isFirst = true;
		loadDialog = new LoadDataDialog(this);
		
		initView();
	}


	@Override
	protected void onResume() {
		// Reloads on every return to this screen, so figures changed on screens opened from here
		// appear when the user comes back.
		getPersonInfo();
		super.onResume();
	}

	public void initView() {
		initTitle("我的账户");
		initRightImg(R.drawable.btn_share, this);
		// Clears the background colour of the included title bar.
		findViewById(R.id.includeTitle).setBackgroundColor(Color.TRANSPARENT);
		
		findViewById(R.id.rl_accountinfo).setOnClickListener(this);
		findViewById(R.id.take_money).setOnClickListener(this);
		findViewById(R.id.my_balance).setOnClickListener(this);
		
		imgPhoto = (ImageView) findViewById(R.id.photo);
		name = (TextView) findViewById(R.id.name);
		moneyTotal = (TextView) findViewById(R.id.moneyTotal);
		myBalance = (TextView) findViewById(R.id.myBalance);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_accountinfo:
			intent = new Intent(this,Act_MyAccountInfo.class);
			// Unlike take_money, this runs without a null check, so servant can be passed as null
			// before the data has loaded.
			intent.putExtra("servant", servant);
			startActivity(intent);
			break;
		case R.id.my_balance:
			intent = new Intent(this,Act_AccountBalance.class);
			startActivity(intent);
			break;
		case R.id.take_money:
			if(servant != null){
				intent = new Intent(this,Act_TakeMoney.class);
				intent.putExtra("servant", servant);
				startActivity(intent);
			}
			
			break;
		case R.id.img_right:
			// account data is not loaded yet
			if (servant == null) {
				break;
			}
			ShareDialog dialog = new ShareDialog(this);
			// The share link carries the raw salaryTotal value as its amount parameter.
			dialog.setUrl("http://www.sample-app.example/share/balance.jhtml?amount="+servant.salaryTotal);
			dialog.setTitle(" ");
			dialog.setShareTitle(" ");
			// The share text uses the total as currently displayed, which initUI has already
			// formatted with the currency sign.
			dialog.setShareText("就是有钱，就是任性，瞧瞧我的阿甘小金库已经有"+moneyTotal.getText().toString().trim() + "元哦，哈哈！");
			dialog.setImgResId(R.drawable.ic);
			dialog.show();
			break;

		default:
			break;
		}
	}

	private void getPersonInfo() {
		try {
			HttpTask getPersonInfoTask = (HttpTask) TaskFactory.getInstance(getApplicationContext())
					.produceNetTask(104, getPersonInfoHandler);
			getPersonInfoTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(getPersonInfoTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	UiHandler getPersonInfoHandler = new UiHandler() {

		@Override
		public void receiverMessage(Message msg) {

			if (Act_MyAccount.this == null || isFinishing()) {
				return;
			}
			Logger.e("lzrtest", "获取个人信息： "+msg.what + "---"+msg.arg1+"---"+msg.arg2+"---\n"+msg.obj.toString());
			switch (msg.arg1) {
			case 100:
				// Example: on the first resume isFirst is true, so the dialog is shown; on later
				// resumes the dialog is not showing, so the refresh runs without it.
				if (isFirst || (loadDialog != null && loadDialog.isShowing())) {
					loadDialog.show();
					isFirst = false;
				}
				break;
			case 500:
				// Any arg1 500 reply hides the loading dialog before arg2 is checked.
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					String member = "";
					try {

						// Only the member object is taken from the reply; it is kept as a raw JSON
						// string for Gson.
						member = new JSONObject(result).getString("member");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Gson gson = new Gson();
					MemberBean memberBean = gson.fromJson(member, MemberBean.class);
					initUI(memberBean);
				} else if (msg.arg2 == 3) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						ProjectUtil.showTextToast(Act_MyAccount.this,
								msg.obj.toString());
					} else {
						ProjectUtil.showTextToast(Act_MyAccount.this, "数据请求失败");
					}
				} else if (msg.arg2 == 4) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						// Server text that contains the phrase checked here is not shown; other
						// Chinese text is shown as a toast.
						if(!msg.obj.toString().contains("个人信息")){
							ProjectUtil.showTextToast(Act_MyAccount.this,
									msg.obj.toString());
						}
						
					} else {
						ProjectUtil.showTextToast(Act_MyAccount.this, "数据请求失败");
					}
				} else if (msg.arg2 == 5) {
					if (ProjectUtil.isContainChinese(msg.obj.toString())) {
						reLoginDialog(msg.obj.toString());
					} else {
						reLoginDialog("当前用户登录已失效，请重新登录！");
					}
				} else {
					ProjectUtil.showTextToast(Act_MyAccount.this, "数据请求失败");
					Logger.i("lzrtest", "获取个人信息：" + msg.obj.toString());
				}
				break;
			// Code 600 only hides the loading dialog.
			case 600:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				break;
			// Code 700 hides the dialog and also shows the taskerror string as a toast.
			case 700:
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				ProjectUtil.showTextToast(Act_MyAccount.this, getString(R.string.taskerror));
				break;

			default:
				break;
			}
		}

		// Stores servant for the click handlers, then updates the photo, name and both money
		// fields from it.
		private void initUI(MemberBean memberBean) {
			servant = memberBean.servant;
			// The photo is requested only when headPhoto is non-empty; otherwise the image view
			// keeps whatever it was showing.
			if( servant.headPhoto != null && servant.headPhoto.length() > 0){
				imageLoader.displayImage("http://www.sample-app.example/image_show?url=" + servant.headPhoto, imgPhoto, options);
			}
			if (servant.fullName != null && servant.fullName.length() > 0) {
				name.setText(servant.fullName);
			} else {
				// A fixed placeholder name is shown when fullName is null or empty.
				name.setText("匿名");
			}
			// Both amounts are formatted through ProjectUtil.subDouble and prefixed with a
			// currency sign.
			moneyTotal.setText("￥" + ProjectUtil.subDouble(servant.salaryTotal));
			myBalance.setText("￥"+ProjectUtil.subDouble(servant.balance));
				
		}
	};

	/**
	 * Cancel only closes the dialog; confirm clears islogin, calls exit on the application,
	 * finishes and opens Act_Login.
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit,
				null);
		TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
		tvContext.setText(alert);
		Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);

		Button btnSure = (Button) rootView.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				SharedPreferences setting = getSharedPreferences("spfconfig", 0);		
				setting.edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_MyAccount.this, Act_Login.class);
				startActivity(intent);
			}
		});
		// Touching outside the dialog does not close it.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is 90% of the screen width, truncated to int.
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog if it is still showing, so its window does not outlive the
		// activity.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}
}
