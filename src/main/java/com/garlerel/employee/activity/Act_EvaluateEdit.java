/*
 * Lets the user rate and comment on an entry identified by waitReviewBeanId, then submit it.
 * checkContent checks the star rating and the text, hides the keyboard and calls uploadEvaluate,
 * which sends settleAccountId, score and content as a network task. uiHandler then drives the
 * progress dialog and maps the result. On success the caller gets RESULT_OK with a result flag and
 * the screen closes; arg2 of 3 or 4 shows the server text when it contains Chinese; arg2 of 5
 * opens reLoginDialog. onCreate closes the screen when the title extra is absent.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

public class Act_EvaluateEdit extends BaseActivity
{
	private RatingBar pingFenBar;
	private EditText etEvaluation;
	/**
	 * Defaults to -1 when the Intent has no waitReviewBeanId; that value is then sent unchanged as
	 * settleAccountId.
	 */
	private long waitReviewBeanId;
	
	private String content;
	private int score;
	
	/*
	 * 自定义对话框
	 */
	private LoadDataDialog subminDialog;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		subminDialog = new LoadDataDialog(this, "数据提交中......");
		setContentView(R.layout.act_evaluation_edit);
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		Intent intent = getIntent();
		
		if(! intent.hasExtra("title"))
		{
			finish();
		}
		else
		{
			String title = intent.getStringExtra("title");
			waitReviewBeanId = intent.getLongExtra("waitReviewBeanId", -1);
			initView(title);
		}
		
	}
	
	private void initView(String title)
	{
		initTitle(title);
		pingFenBar = (RatingBar) findViewById(R.id.pingfenbar);
		etEvaluation = (EditText) findViewById(R.id.et_evaluation);
		// Caps the comment at 150 characters while it is typed, so no length check is needed
		// before sending.
		etEvaluation.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
	}
	
	public void checkContent(View v)
	{
		// The rating is truncated, e.g. 3.5 stars becomes 3.
		score = (int) pingFenBar.getRating();
		content = etEvaluation.getText().toString().trim();
		
		// Zero stars is rejected, and 1 to 3 stars need non-empty text; 4 or more stars may be
		// sent with no text, e.g. a score of 4 with a blank comment goes straight to upload.
		if (score<=0)
		{
			ProjectUtil.showTextToast(this, "请对该企业星评");
		}
		else if (score <= 3 && TextUtils.isEmpty(content))
		{
			ProjectUtil.showTextToast(this, "请您输入评价内容");
		}
		else 
		{
			//隐藏虚拟键盘
			if(imm.isActive())
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			uploadEvaluate();
		}
	}
	
	/**
	 * 请求数据
	 */
	public void uploadEvaluate()
	{
		try
		{
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(
				27, uiHandler);
			// Numeric fields become strings through concatenation because the task takes string
			// parameters.
			httpTask.addParam("settleAccountId", waitReviewBeanId+"");
			httpTask.addParam("score", score+"");
			httpTask.addParam("content", content);
			SortNetWork.addNetTask(httpTask);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 业务返回结果
	 */
	UiHandler uiHandler = new UiHandler()
	{
		@Override
		public void receiverMessage(Message msg)
		{
			if (Act_EvaluateEdit.this == null || isFinishing())
				return;
			
			switch (msg.arg1)
			{
			// 开始加载数据
			case 100:
				if(subminDialog!=null && ! subminDialog.isShowing())
					subminDialog.show();
				
				break;
			
			// 加载数据结束，获取结果
			case 500:
				if(subminDialog!=null && subminDialog.isShowing())
					subminDialog.dismiss();
				
				if (msg.arg2 == 1)
				{
					ProjectUtil.showTextToast(Act_EvaluateEdit.this, "评价成功");
					// The launching Intent is reused as the result data with result set to true,
					// so the caller gets its own extras back along with the flag.
					Intent intent = getIntent().putExtra("result", true);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if (msg.arg2 == 3)
				{
					// Server text is shown only when it contains Chinese characters; otherwise a
					// generic failure message is used.
					if(ProjectUtil.isContainChinese(msg.obj.toString()))
						ProjectUtil.showTextToast(Act_EvaluateEdit.this, msg.obj.toString());
					else
						ProjectUtil.showTextToast(Act_EvaluateEdit.this, "数据请求失败");
				}
				else if (msg.arg2 == 4)
				{
					if(ProjectUtil.isContainChinese(msg.obj.toString()))
						ProjectUtil.showTextToast(Act_EvaluateEdit.this, msg.obj.toString());
					else
						ProjectUtil.showTextToast(Act_EvaluateEdit.this, "数据请求失败");
				}
				else if (msg.arg2 == 5)
				{
					// arg2 of 5 asks the user to log in again, using the server's message when it
					// contains Chinese.
					if(ProjectUtil.isContainChinese(msg.obj.toString()))
						reLoginDialog(msg.obj.toString());
					else
						reLoginDialog("当前用户登录已失效，请重新登录！");
				}
				else
				{
					ProjectUtil.showTextToast(Act_EvaluateEdit.this, "数据请求失败");
					Logger.i("lzrtest", "企业评价：" + msg.obj.toString());
				}
				
				break;
			
			// 服务器接口异常
			case 600:
				if(subminDialog!=null && subminDialog.isShowing())
					subminDialog.dismiss();
				
				break;
			
			// 本地任务执行异常
			case 700:
				if(subminDialog!=null && subminDialog.isShowing())
					subminDialog.dismiss();

				ProjectUtil.showTextToast(Act_EvaluateEdit.this, R.string.taskerror);
				break;

			default:
				break;
			}
		}
	};
	
	private void reLoginDialog(String alert)
	{
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View rootView = inflater.inflate(R.layout.dialog_hit, null);
		
		TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
		tvContext.setText(alert);
		
		Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});
		
		View lLine = rootView.findViewById(R.id.line);
		lLine.setVisibility(View.VISIBLE);
		
		Button btnSure = (Button) rootView.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
				
				// Clearing islogin before exiting and starting Act_Login means the stored state
				// already reads logged out when the login screen opens.
				getSharedPreferences("spfconfig", MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				
				finish();
				Intent intent = new Intent(Act_EvaluateEdit.this, Act_Login.class);
				startActivity(intent);
			}
		});
		
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog takes 90% of the screen width, e.g. 972 pixels on a 1080-pixel-wide screen.
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		
		alertDialog.show();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismissing here keeps a progress dialog that is still visible from outliving the
		// activity window when a request is in flight at exit.
		if (subminDialog != null && subminDialog.isShowing())
		{
			subminDialog.dismiss();
		}
	}
}
