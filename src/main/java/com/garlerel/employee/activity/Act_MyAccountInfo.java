/*
 * Shows a user's account details passed in the starting intent, lets the user edit the bank name,
 * card number and branch through child activities, and fetches protocol records in the background.
 * onCreate opens the database helper and prepares the reusable branch intent before initView,
 * which queues the protocol request and fills the text views. onClick launches each editor with
 * its own request code, and onActivityResult matches that code to decide which text view the
 * returned data updates. The needBankName flag is written in onClick and read in onActivityResult,
 * so a bank name returned by the card-number editor is applied only when the bank-name field was
 * blank at launch. uiHandler stores each received protocol in the local database and then builds a
 * ProtocolNet around perfectBand.
 */
package com.garlerel.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.ServantBean;
import com.garlerel.employee.table.ProtocolTable;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.ProtocolNet;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息
 */
public class Act_MyAccountInfo extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes given to startActivityForResult; onActivityResult compares the returned code
	 * against them to pick which field the result fills.
	 */
	static final int BANKNUM = 1000;
	static final int ACCOUNT_INFO = 1100;
	static final int BANK = 1200;
	private View llBankName, llBankNum, llBank;
	private TextView tvName, tvIdNum, tvBankName, tvBankNum, tvBank;
	/**
	 * A single intent for the branch editor, reused on every click; its "content" extra is
	 * overwritten each time before launch.
	 */
	private Intent intent;
	private SQLiteHelper dbHelper;
	private TextView perfectBand;
	/**
	 * Records, at the moment the card-number editor opens, whether the bank-name field was blank;
	 * the result handler applies a returned bankName only when this is true.
	 */
	private boolean needBankName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_accountinfo);
		// Must be assigned before initView, because the protocol request queued there ends in the
		// handler writing through dbHelper.
		dbHelper = SQLiteHelper.getInstance(this, "yuepin.db", 1);
		intent = new Intent(this, Act_UpdateAccountInfo.class);
		initView();
	}

	private void initView() {
		initTitle("账户信息");
		this.protocolNet();
		llBankName = findViewById(R.id.ll_bank_name);
		llBankNum = findViewById(R.id.ll_bank_num);
		llBank = findViewById(R.id.ll_bank);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvBank = (TextView) findViewById(R.id.bandOpen);
		tvIdNum = (TextView) findViewById(R.id.tv_id_num);
		tvBankName = (TextView) findViewById(R.id.tv_bank_name);
		tvBankNum = (TextView) findViewById(R.id.tvBankNum);
		perfectBand = (TextView) findViewById(R.id.perfectBand);
		// Each field is set only when its value is non-null, so missing values keep the layout's
		// own text; a missing "servant" extra leaves every field untouched.
		ServantBean servant = (ServantBean) getIntent().getSerializableExtra(
				"servant");
		if (servant != null) {
			if (servant.fullName != null)
				tvName.setText(servant.fullName);
			if (servant.idcard != null)
				tvIdNum.setText(servant.idcard);
			if (servant.depositBank != null)
				tvBankName.setText(servant.depositBank);
			if (servant.accountBranch != null)
				tvBank.setText(servant.accountBranch);
			if (servant.cardNumber != null)
				tvBankNum.setText(servant.cardNumber);
		}
		llBankName.setOnClickListener(this);
		llBankNum.setOnClickListener(this);
		llBank.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bank_name:
			Intent intentBank = new Intent(this, Act_SetDepositBank.class);
			startActivityForResult(intentBank, BANK);
			break;
		case R.id.ll_bank_num:
			Intent intent = new Intent(this, Act_SetBankNum.class);
			intent.putExtra("bankNum", tvBankNum.getText().toString().trim());
			// A blank or whitespace-only name counts as missing. For example, "  " trims to length
			// 0, so needBankName becomes true and the editor is asked to collect the bank name as
			// well.
			if (tvBankName.getText().toString() != null
					&& tvBankName.getText().toString().trim().length() > 0) {
				intent.putExtra("needBankName", false);
				needBankName = false;
			} else {
				needBankName = true;
				intent.putExtra("needBankName", true);
			}
			startActivityForResult(intent, BANKNUM);
			break;
		case R.id.ll_bank:
			// Pre-fills the branch editor with the trimmed text currently shown.
			this.intent.putExtra("content", tvBank.getText().toString().trim());
			startActivityForResult(this.intent, ACCOUNT_INFO);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch requires both RESULT_OK and non-null data, so a cancelled editor changes
		// nothing on screen.
		if ((Act_MyAccountInfo.ACCOUNT_INFO == requestCode)
				&& (Activity.RESULT_OK == resultCode) && data != null) {
			String content = data.getStringExtra("content");
			if (content != null && content.length() > 0) {
				tvBank.setText(content.trim());
			}
		} else if (requestCode == Act_MyAccountInfo.BANKNUM
				&& resultCode == Activity.RESULT_OK && data != null) {
			String bankNum = data.getStringExtra("bankNum").trim();
			if (bankNum != null && bankNum.length() > 0) {
				// The card number is shown after passing through ProjectUtil.subString4Star, not
				// as the editor returned it.
				tvBankNum.setText(ProjectUtil.subString4Star(bankNum));
			}
			// Uses the flag stored when the editor was opened, not the current bank-name text.
			if (needBankName) {
				String bankName = data.getStringExtra("bankName").trim();
				if (bankName != null && bankName.length() > 0) {
					tvBankName.setText(bankName);
				}
			}

		} else if (requestCode == Act_MyAccountInfo.BANK
				&& resultCode == Activity.RESULT_OK && data != null) {
			String content = data.getStringExtra("bank");
			if (content != null && content.length() > 0) {
				tvBankName.setText(content.trim());
			}
		}
	}

	public void protocolNet() {
		try {
			// Builds task 133 bound to uiHandler and marks it single-task before queueing; any
			// exception is printed and no request is sent.
			HttpTask setPasswordTask = (HttpTask) TaskFactory.getInstance(
					getApplicationContext()).produceNetTask(
					133, uiHandler);
			setPasswordTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(setPasswordTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	UiHandler uiHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (Act_MyAccountInfo.this == null
					|| Act_MyAccountInfo.this.isFinishing()) {
				return;
			}
			// Only arg1 500 with arg2 1 touches the database; every other combination only logs.
			switch (msg.arg1) {
			case 500:
				if (msg.arg2 == 1) {
					String result = msg.obj.toString();
					String resultstr = "";
					try {
						JSONObject jsonObject = new JSONObject(result);
						// If parsing fails, resultstr stays empty, Gson returns null for it, and
						// the loop below then runs over an empty list.
						resultstr = jsonObject.getString("protocols");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Gson gson = new Gson();
					ArrayList<ProtocolTable> lists = gson.fromJson(resultstr,
							new TypeToken<ArrayList<ProtocolTable>>() {
							}.getType());
					for (ProtocolTable e : lists != null ? lists : new ArrayList<ProtocolTable>()) {
						// Each protocol is inserted or updated one by one; the boolean result is
						// only logged, so a failed write does not stop the rest.
						boolean bool = e.insertOrUpdateLocalDataBase(
								getApplicationContext(), dbHelper);
						Logger.i("lzrtest", "bool: " + bool);
					}
					// Built only after all records are written, with perfectBand and the
					// "accountFullMemo" key.
					new ProtocolNet(Act_MyAccountInfo.this, perfectBand,
							"accountFullMemo");
				} else {
					Logger.e("lzrtest", "获取协议信息：" + msg.obj.toString());
				}
				break;
			case 600:
				Logger.e("lzrtest", "获取协议信息：" + R.string.nettimeout);
				break;
			case 700:
				Logger.e("lzrtest", "获取协议信息：" + R.string.taskerror);
				break;
			default:
				break;
			}
		}
	};

}
