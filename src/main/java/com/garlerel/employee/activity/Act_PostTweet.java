/*
 * Composes a post of text plus up to three photos. Slot indexes 0 to 2 are shared by the add
 * views, delete views, uploaded paths and bitmaps. Tapping an empty slot opens a popup. The camera
 * or album result goes through the system crop screen, the cropped bitmap is saved as a per-slot
 * JPEG and uploaded with task 1000, and only a successful upload fills the slot. Release sends
 * task 22 with the text, the optional feedbackTypeId and the comma-joined paths. Both tasks report
 * through succeeded(), which drives the submit dialog and the error handling.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.BaseConfig;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 发帖：文字加最多三张图片。Act_Tweet（无 feedbackTypeId）与 Act_WatchMsg（带 long 型 feedbackTypeId）
 * 以 startActivityForResult 打开，发布成功后返回 RESULT_OK。
 */
public class Act_PostTweet extends BaseActivity implements OnClickListener {
	/**
	 * onActivityResult switches on these values, as in Act_PersonInfo. PHOTO_REQUEST also
	 * doubles as the crop output size.
	 */
	public static final int PHOTO_REQUEST = 200;
	public static final int PHOTO_CUT_REQUEST = 300;
	public static final int ALBUM_REQUEST = 400;

	private EditText edtContent;
	/**
	 * Each of the arrays below is indexed by slot, so entry i of one always belongs with entry i
	 * of the others.
	 */
	private ImageView[] addPics = new ImageView[3];
	private ImageView[] delPics = new ImageView[3];
	// 已上传图片的路径（1000 返回的 url），null 表示该位置没有图片
	private String[] picUrls = new String[3];
	private Bitmap[] picBitmaps = new Bitmap[3];
	// 当前选择图片的位置，以及正在上传的位置
	private int currentPic, uploadPic;

	private PopupWindow photoPopup;
	/**
	 * tempFile receives the camera's full-size image; photoFile is the cropped JPEG that gets
	 * uploaded.
	 */
	private File tempFile, photoFile;
	/**
	 * Holds the latest cropped bitmap until its upload succeeds; it is then moved into picBitmaps
	 * and this field is cleared.
	 */
	private Bitmap photo = null;

	private long feedbackTypeId;
	private LoadDataDialog subminDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_post_tweet);
		subminDialog = new LoadDataDialog(this, BaseConfig.submitData);
		// Act_Tweet sends no feedbackTypeId; -1 means none and the param is then left out.
		feedbackTypeId = getIntent().getLongExtra("feedbackTypeId", -1);
		initView();
		// Only builds the popup. It must run here because addPic and onKeyDown use photoPopup
		// without a null check.
		showPhotoPopWindow();
	}

	private void initView() {
		initTitle("发布");
		edtContent = (EditText) findViewById(R.id.edt_tweet_content);
		addPics[0] = (ImageView) findViewById(R.id.add_pic1);
		addPics[1] = (ImageView) findViewById(R.id.add_pic2);
		addPics[2] = (ImageView) findViewById(R.id.add_pic3);
		delPics[0] = (ImageView) findViewById(R.id.del_pic1);
		delPics[1] = (ImageView) findViewById(R.id.del_pic2);
		delPics[2] = (ImageView) findViewById(R.id.del_pic3);
		for (int i = 0; i < 3; i++) {
			addPics[i].setOnClickListener(this);
			delPics[i].setOnClickListener(this);
			// Delete buttons stay hidden until an upload has filled their slot.
			delPics[i].setVisibility(View.GONE);
		}
		findViewById(R.id.release).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_pic1:
			addPic(0);
			break;
		case R.id.add_pic2:
			addPic(1);
			break;
		case R.id.add_pic3:
			addPic(2);
			break;
		case R.id.del_pic1:
			delPic(0);
			break;
		case R.id.del_pic2:
			delPic(1);
			break;
		case R.id.del_pic3:
			delPic(2);
			break;
		case R.id.release:
			checkContent();
			break;
		default:
			break;
		}
	}

	/**
	 * 空位置打开拍照/相册弹窗，已有图片的位置不做处理
	 */
	private void addPic(int index) {
		if (picUrls[index] != null) {
			return;
		}
		// Recorded so that the crop result is saved under this slot's file name and later uploaded
		// for this slot.
		currentPic = index;
		ProjectUtil.hideSoftInput(this);
		photoPopup.showAtLocation(addPics[index], Gravity.CENTER, 0, 0);
	}

	/**
	 * Clearing the path removes the slot from the post and lets addPic accept it again. The image
	 * view is emptied before the bitmap is recycled, so the view never draws a recycled bitmap.
	 * Only local state changes; no request is sent.
	 */
	private void delPic(int index) {
		picUrls[index] = null;
		addPics[index].setImageDrawable(null);
		delPics[index].setVisibility(View.GONE);
		if (picBitmaps[index] != null) {
			picBitmaps[index].recycle();
			picBitmaps[index] = null;
		}
	}

	private void checkContent() {
		// Because of trim, text of only whitespace counts as empty, so photos alone cannot be
		// posted.
		String content = edtContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ProjectUtil.showTextToast(this, "请输入发布内容");
			return;
		}
		ProjectUtil.hideSoftInput(this);
		postTweet(content);
	}

	/**
	 * 发布：22
	 */
	private void postTweet(String content) {
		// Gaps are skipped without stray commas. For example, slots 0 and 2 holding "a.jpg" and
		// "c.jpg" give "a.jpg,c.jpg".
		StringBuilder photographs = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			if (picUrls[i] != null) {
				if (photographs.length() > 0) {
					photographs.append(",");
				}
				photographs.append(picUrls[i]);
			}
		}
		try {
			HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(22, postHandler);
			httpTask.addParam("content", content);
			if (feedbackTypeId != -1) {
				httpTask.addParam("feedbackTypeId", feedbackTypeId + "");
			}
			// With no uploaded photos, the photographs parameter is left out entirely.
			if (photographs.length() > 0) {
				httpTask.addParam("photographs", photographs.toString());
			}
			httpTask.setSingleTaskFlag(true);
			SortNetWork.addNetTask(httpTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The camera wrote its image to tempFile through EXTRA_OUTPUT, so the file is cropped and
		// the returned intent is not read.
		case PHOTO_REQUEST:
			if (resultCode == RESULT_OK) {
				if (tempFile != null) {
					startPhotoZoom(Uri.fromFile(tempFile), PHOTO_REQUEST);
				}
			}
			break;
		case PHOTO_CUT_REQUEST:
			// The crop screen returns the bitmap inside the result extras, because startPhotoZoom
			// asks for return-data.
			if (resultCode == RESULT_OK && data != null) {
				setPicToView(data);
			}
			break;
		case ALBUM_REQUEST:
			if (resultCode == RESULT_OK && data != null) {
				// The album's content URI goes straight to the crop screen, with the same 200 px
				// output as camera photos.
				startPhotoZoom(data.getData(), PHOTO_REQUEST);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示拍照与选择图片的PopWindow
	 */
	private void showPhotoPopWindow() {
		View root = getLayoutInflater().inflate(R.layout.pop_set_photo, null);
		// -1 is MATCH_PARENT in both directions, so the popup covers the screen and top_view acts
		// as a tap-outside area.
		photoPopup = new PopupWindow(root, -1, -1);
		photoPopup.setAnimationStyle(R.style.popwin_anim_style);

		// 取消
		root.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
			}
		});

		// 拍照
		root.findViewById(R.id.btn_make_photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File dir = ProjectUtil.getPhotoDir(getApplicationContext());
				// Without a photo directory the camera is not launched.
				if (dir != null) {
					tempFile = new File(dir, DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date()) + ".jpg");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, PHOTO_REQUEST);
				}
			}
		});

		// 选择照片
		root.findViewById(R.id.btn_select_photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, ALBUM_REQUEST);
			}
		});

		// 取消
		root.findViewById(R.id.top_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
			}
		});
	}

	/**
	 * 打开截图界面
	 */
	private void startPhotoZoom(Uri uri, int flag) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", flag);
		intent.putExtra("outputY", flag);
		// Asks for the cropped bitmap in the result extras under "data", which setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CUT_REQUEST);
	}

	/**
	 * 保存裁剪之后的图片并上传
	 */
	private void setPicToView(Intent picdata) {
		// With no extras or no "data" bitmap, nothing is saved and the slot stays empty.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			if (photo == null) {
				return;
			}
			// One file per slot, e.g. "tweetphoto1.jpg" for slot 1; refilling a slot overwrites
			// it.
			photoFile = new File(ProjectUtil.getPhotoDir(this), "tweetphoto" + currentPic + ".jpg");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(photoFile);
				// JPEG at quality 85 is the file that gets uploaded; the uncompressed bitmap is
				// kept for display.
				photo.compress(Bitmap.CompressFormat.JPEG, 85, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// On a write failure there is no upload, and the slot stays empty.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				try {
					out.close();
				} catch (IOException ignored) {
				}
				return;
			}
			// Fixed now, so the reply fills the slot this file was cut for.
			uploadPic = currentPic;
			uploadPhoto(photoFile);
		}
	}

	/**
	 * 上传图片：1000
	 */
	private void uploadPhoto(File uploadFile) {
		try {
			HttpTask uploadPhotoTask = (HttpTask) TaskFactory.getInstance(
					getApplicationContext()).produceNetTask(1000, uploadPhotoHandler);
			uploadPhotoTask.addFilesParam("file", uploadFile);
			uploadPhotoTask.setUpPercentListen(true);
			uploadPhotoTask.setSingleTaskFlag(false);
			SortNetWork.addNetTask(uploadPhotoTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片上传Handler
	 */
	UiHandler uploadPhotoHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (!Act_PostTweet.this.isFinishing() && succeeded(msg, "上传图片")) {
				// The stored path is kept for the post; the cropped bitmap is shown in its slot.
				picUrls[uploadPic] = msg.obj.toString();
				picBitmaps[uploadPic] = photo;
				// Cleared so that onDestroy does not recycle a bitmap the slot now owns.
				photo = null;
				addPics[uploadPic].setImageBitmap(picBitmaps[uploadPic]);
				delPics[uploadPic].setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 发布Handler
	 */
	UiHandler postHandler = new UiHandler() {
		@Override
		public void receiverMessage(Message msg) {
			if (!Act_PostTweet.this.isFinishing() && succeeded(msg, "发布")) {
				ProjectUtil.showTextToast(Act_PostTweet.this, "发布成功");
				// The callers only check RESULT_OK and reload their list.
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	/**
	 * The states both tasks of this screen share: the submit dialog for 100 to 500, and the
	 * failures of 500, 600 and 700. True only for a successful reply.
	 */
	private boolean succeeded(Message msg, String what) {
		// Example: a 500 stage with arg2 1 hides the dialog and returns true. With arg2 5 it opens
		// the re-login dialog and returns false. Stage 100 shows the dialog and also returns
		// false. Both the upload and the post share the one submit dialog.
		switch (msg.arg1) {
		// 开始提交
		case 100:
			if (subminDialog != null && !subminDialog.isShowing())
				subminDialog.show();
			break;
		// 提交结束，获取结果
		case 500:
			if (subminDialog != null && subminDialog.isShowing())
				subminDialog.dismiss();
			if (msg.arg2 == 1) {
				return true;
			} else if (msg.arg2 == 3 || msg.arg2 == 4) {
				if (ProjectUtil.isContainChinese(msg.obj.toString()))
					ProjectUtil.showTextToast(Act_PostTweet.this, msg.obj.toString());
				else
					ProjectUtil.showTextToast(Act_PostTweet.this, "数据请求失败");
			} else if (msg.arg2 == 5) {
				if (ProjectUtil.isContainChinese(msg.obj.toString()))
					reLoginDialog(msg.obj.toString());
				else
					reLoginDialog("当前用户登录已失效，请重新登录！");
			} else {
				ProjectUtil.showTextToast(Act_PostTweet.this, "数据请求失败");
				// what labels the log line so that upload and post failures can be told apart.
				Logger.i("lzrtest", what + "：" + msg.obj.toString());
			}
			break;
		// 服务器接口异常
		case 600:
			if (subminDialog != null && subminDialog.isShowing())
				subminDialog.dismiss();
			break;
		// 本地任务执行异常
		case 700:
			if (subminDialog != null && subminDialog.isShowing())
				subminDialog.dismiss();
			ProjectUtil.showTextToast(Act_PostTweet.this, R.string.taskerror);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Cancel only closes the dialog. Confirm clears "islogin", calls exit on the application,
	 * finishes and opens Act_Login. The width is 90% of the screen.
	 */
	private void reLoginDialog(String alert) {
		final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);

		TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
		tvContext.setText(alert);

		Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
		btnCacel.setVisibility(View.VISIBLE);
		btnCacel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);

		Button btnSure = (Button) rootView.findViewById(R.id.sure);
		btnSure.setText("重新登陆");
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				//退出登录
				getSharedPreferences("spfconfig", Context.MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
				ProjectApplaction.getInstance().exit();
				finish();
				Intent intent = new Intent(Act_PostTweet.this, Act_Login.class);
				startActivity(intent);
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setContentView(rootView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the popup shows only closes the popup. A repeat count of 0 ignores the
		// auto-repeat events sent while the key is held.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (photoPopup.isShowing()) {
				photoPopup.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Deletes the camera's full-size image, if one was taken.
		if (tempFile != null && tempFile.exists()) {
			tempFile.delete();
		}
		// Non-null only if a crop was made but its upload never succeeded.
		if (photo != null) {
			photo.recycle();
		}
		for (int i = 0; i < 3; i++) {
			if (picBitmaps[i] != null) {
				picBitmaps[i].recycle();
			}
		}
		if (photoPopup != null && photoPopup.isShowing()) {
			photoPopup.dismiss();
		}
		if (subminDialog != null && subminDialog.isShowing()) {
			subminDialog.dismiss();
		}
		// super is called last, after the bitmaps and windows owned by this screen are released.
		super.onDestroy();
	}
}
