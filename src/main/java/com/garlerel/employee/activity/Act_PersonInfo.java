/*
 * Shows and edits the signed-in user's profile: avatar, name, ID number, nickname, gender, height,
 * admission year, school and major. Data comes from a "bean" extra or from a fetch task, and
 * initUI copies it into the views. Text fields are edited in other activities and return through
 * onActivityResult. Gender, height, year and avatar are sent from here by perfectPersonInfo. The
 * avatar goes through camera or gallery, then crop, then a JPEG save and upload, and the returned
 * URL is submitted as "headPhoto". Each network task reports back through a UiHandler that
 * branches on msg.arg1 and msg.arg2, and a successful edit triggers a fresh fetch that runs initUI
 * again.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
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
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.WheelView;
import com.garlerel.employee.view.WheelViewSmall;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息类
 *
 */
public class Act_PersonInfo extends BaseActivity implements OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * PHOTO_REQUEST (200) is also passed to startPhotoZoom as the crop output size, so avatars are
     * cropped to 200x200.
     */
    public static final int INFO_REQUEST = 100;
    public static final int PHOTO_REQUEST = 200;
    public static final int PHOTO_CUT_REQUEST = 300;
    public static final int ALBUM_REQUEST = 400;
    public static final int SCHOOL_REQUEST = 500;
    private LinearLayout llNickName, llName, llHeight, llSchoolYear,
            llSchool, llMajor, llIdInfo;
    private RelativeLayout llSetPhoto;
    private ImageView imgPhoto, imgNameEnter, imgCardEnter;
    private TextView tvNickName, tvName, tvHeight, tvMajor, tvSchool,
            tvSchoolYear, tvIdInfo;
    /**
     * Each popup is built once in onCreate and reused on every click. onKeyDown and onDestroy both
     * assume all three exist.
     */
    private PopupWindow photoPopup, yearPopup, heightPopup;
    private WheelView wvYear;
    private WheelViewSmall wvHeight1, wvHeight2, wvHeight3;

    /**
     * tempFile is the camera output named when the camera button is pressed, and onActivityResult
     * reads it after PHOTO_REQUEST returns. photoFile is the cropped JPEG that gets uploaded.
     */
    private File tempFile, photoFile;
    private RadioButton rb_male;
    private RadioGroup rgSex;
    private SharedPreferences spf;
    /**
     * One Intent to Act_UpdatePersonInfo is shared by every text-field click, so extras build up
     * across clicks. For example, an inputLength of 12 set by the nickname row stays on it when
     * the name or ID row is opened later, since those rows set none.
     */
    private Intent intent;
    /**
     * Holds the cropped bitmap from the last crop so onDestroy can recycle it.
     */
    private Bitmap photo = null;
    /**
     * Set from the upload task's result and read again in perfectHandler once the profile update
     * succeeds, to display and cache the new avatar.
     */
    private String headPhotoUrl;
    /**
     * Each flag marks which kind of edit is in flight. It is set before perfectPersonInfo is
     * called, and perfectHandler uses it on success to update that one view and cache its wheel
     * index, then clears it.
     */
    private boolean isPrefectPhoto = false, isPrefectYear = false, isPrefectHeight = false;
    private boolean isInitGender = false;//initUI设置性别时不提交

    /**
     * Three-digit height string built from the wheels, e.g. "1"+"7"+"0" = "170". It is shown as
     * "170cm" after the server accepts it.
     */
    private String height;//身高记录
    /**
     * Wheel positions are kept so the picker reopens where the user last confirmed. They are saved
     * to spfconfig only after a successful update.
     */
    private int height1Index;//身高记录数据索引
    private int height2Index;
    private int height3Index;
    /**
     * Position of the admission-year wheel. It is saved to spfconfig as "yearIndex" only when the
     * update succeeds.
     */
    private int yearIndex;//年份记录数据索引

    private ImageLoader imageLoader = ImageLoader.getInstance();//相片加载对象
    /**
     * Shared by every displayImage call. It shows R.drawable.ic_tx for empty URIs and failures,
     * caches in memory and on disk, and rounds corners with radius 90.
     */
    private DisplayImageOptions options;//图片显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.act_person_info);
        // The private "spfconfig" preferences hold the cached nickname, avatar URL and wheel
        // indices, plus the per-field booleans written after each fetch.
        spf = getSharedPreferences("spfconfig",
                Context.MODE_PRIVATE);
        intent = new Intent(Act_PersonInfo.this, Act_UpdatePersonInfo.class);

        // Views are looked up first because the popup builders and initUI write to those fields.
        // The popups are built before any click can show them.
        initView();
        showPhotoPopWindow();
        showHeightPopWindow();
        showYearPopWindow();

        // options must exist before initUI runs just below, because initUI passes it to
        // displayImage.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_tx)
                .showImageOnFail(R.drawable.ic_tx)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // A MemberBean passed by the caller fills the screen right away with no request. Without
        // one, the profile is fetched and initUI runs from getPersonInfoHandler.
        MemberBean bean = (MemberBean) getIntent().getSerializableExtra("bean");
        if (bean != null) {
            initUI(bean);
        } else {
            getPersonInfo();//获取个人信息
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every returned activity, including cancelled ones and crops, so the screen is
        // always reloaded from the server after any sub-screen closes.
        getPersonInfo();
        switch (requestCode) {
            case PHOTO_REQUEST:
                if (resultCode == RESULT_OK) {
                    // tempFile is only set when ProjectUtil.getPhotoDir returned a directory, so a
                    // null here means the camera was never started with an output file.
                    if (tempFile != null) {
                        // The flag PHOTO_REQUEST (200) becomes the crop width and height, not a
                        // request code.
                        startPhotoZoom(Uri.fromFile(tempFile), PHOTO_REQUEST);
                    }
                }
                break;
            case PHOTO_CUT_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    // The crop activity puts the bitmap in the result extras because
                    // startPhotoZoom asked for "return-data".
                    setPicToView(data);
                }
                break;
            case ALBUM_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    // Gallery picks go through the same 200x200 crop as camera shots, using the
                    // picked content URI.
                    startPhotoZoom(data.getData(), PHOTO_REQUEST);
                }
                break;
            case INFO_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    // The editor sends back the same localized label it was opened with, so the
                    // branch is chosen by comparing the trimmed type with each string resource.
                    String type = data.getStringExtra("type");
                    String content = data.getStringExtra("content");
                    if (type.trim().equals(getResources().getString(R.string.nickname))) {
                        if (content != null && content.length() > 0) {
                            // Only the nickname is also written to spfconfig. The other fields are
                            // just shown until the fetch started above refreshes them.
                            spf.edit().putString("nickname", content.trim())
                                    .apply();
                            tvNickName.setText(content.trim());
                        }
                    } else if (type.trim().equals(getResources().getString(R.string.major))) {
                        if (content != null && content.length() > 0) {
                            tvMajor.setText(content.trim());
                        }
                    } else if (type.trim().equals(getResources().getString(R.string.name))) {
                        if (content != null && content.length() > 0) {
                            tvName.setText(content.trim());
                            // Once a name is entered the row is disabled and its arrow hidden,
                            // which matches initUI's handling of a non-empty fullName.
                            llName.setEnabled(false);
                            imgNameEnter.setVisibility(View.INVISIBLE);
                        }
                    } else if (type.trim().equals(getResources().getString(R.string.id_num))) {
                        if (content != null && content.length() > 0) {
                            // The ID number is shown through ProjectUtil.subString4Star here.
                            // initUI shows the server's idcard value as it is.
                            tvIdInfo.setText(ProjectUtil.subString4Star(content));
                            llIdInfo.setEnabled(false);
                            imgCardEnter.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            case SCHOOL_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    // The school list returns only a display name. No update request is sent from
                    // this screen.
                    tvSchool.setText(data.getStringExtra("school"));
                }
                break;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nick_name:
                // The current text, trimmed, goes out as "content" so the editor opens pre-filled.
                // Placeholder text from R.string.per_info_null goes too when the field is empty.
                intent.putExtra("type", getResources().getString(R.string.nickname));
                intent.putExtra("content", tvNickName.getText().toString().trim());
                // Maximum input length for the nickname editor. The major row passes 64.
                intent.putExtra("inputLength", 12);
                startActivityForResult(intent, INFO_REQUEST);
                break;
            case R.id.ll_name:
                intent.putExtra("type", getResources().getString(R.string.name));
                intent.putExtra("content", tvName.getText().toString().trim());
                startActivityForResult(intent, INFO_REQUEST);
                break;
            case R.id.ll_height:
                // Saved positions are read on every open. The middle wheel's default depends on
                // the male radio button, 7 when it is checked and 6 otherwise, and the outer
                // wheels default to 0.
                height1Index = spf.getInt("height1Index", 0);
                if (rb_male.isChecked())
                    height2Index = spf.getInt("height2Index", 7);
                else
                    height2Index = spf.getInt("height2Index", 6);
                height3Index = spf.getInt("height3Index", 0);
                // The popup is shown before the positions are set, per the note below about
                // setting items first.
                heightPopup.showAtLocation(llHeight,
                        Gravity.CENTER, 0, 50);
                //index必须在设置Items之后，否则会计算错误
                wvHeight1.setSeletion(height1Index);
                wvHeight2.setSeletion(height2Index);
                wvHeight3.setSeletion(height3Index);
                break;
            case R.id.ll_school_year:
                // With nothing saved the year wheel opens at index 9 of the 11-entry list built in
                // showYearPopWindow.
                yearIndex = spf.getInt("yearIndex", 9);
                yearPopup.showAtLocation(llSchoolYear,
                        Gravity.CENTER, 0, 50);
                wvYear.setSeletion(yearIndex);
                break;
            case R.id.ll_school:
                // A fresh Intent is used here, so none of the shared editor extras reach the
                // school list.
                Intent intentSchool = new Intent(Act_PersonInfo.this, Act_SchoolList.class);
                startActivityForResult(intentSchool, SCHOOL_REQUEST);
                break;
            case R.id.ll_major:
                intent.putExtra("type", getResources().getString(R.string.major));
                intent.putExtra("content", tvMajor.getText().toString().trim());
                intent.putExtra("inputLength", 64);
                startActivityForResult(intent, INFO_REQUEST);
                break;
            case R.id.ll_id_info:
                intent.putExtra("type", getResources().getString(R.string.id_num));
                intent.putExtra("content", tvIdInfo.getText().toString().trim());
                startActivityForResult(intent, INFO_REQUEST);
                break;
            case R.id.img_photo:
            // Tapping the avatar image and tapping its row both open the same photo-source popup.
            case R.id.ll_set_photo:
                photoPopup.showAtLocation(imgPhoto, Gravity.CENTER,
                        0, 50);

                break;
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        initTitle(getResources().getString(R.string.person_info));
        goneRightView();

        llNickName = (LinearLayout) findViewById(R.id.ll_nick_name);
        llName = (LinearLayout) findViewById(R.id.ll_name);
        llHeight = (LinearLayout) findViewById(R.id.ll_height);
        llSchoolYear = (LinearLayout) findViewById(R.id.ll_school_year);
        llSchool = (LinearLayout) findViewById(R.id.ll_school);
        llMajor = (LinearLayout) findViewById(R.id.ll_major);
        llIdInfo = (LinearLayout) findViewById(R.id.ll_id_info);
        llSetPhoto = (RelativeLayout) findViewById(R.id.ll_set_photo);

        llNickName.setOnClickListener(this);
        llName.setOnClickListener(this);
        llHeight.setOnClickListener(this);
        llSchoolYear.setOnClickListener(this);
        llSchool.setOnClickListener(this);
        llMajor.setOnClickListener(this);
        llIdInfo.setOnClickListener(this);
        llSetPhoto.setOnClickListener(this);

        imgPhoto = (ImageView) findViewById(R.id.img_photo);
        imgPhoto.setOnClickListener(this);

        tvNickName = (TextView) findViewById(R.id.tv_nick_name);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        tvMajor = (TextView) findViewById(R.id.tv_major);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvSchoolYear = (TextView) findViewById(R.id.tv_school_year);
        tvIdInfo = (TextView) findViewById(R.id.tv_id_info);

        imgNameEnter = (ImageView) findViewById(R.id.img_name_enter);
        imgCardEnter = (ImageView) findViewById(R.id.img_idcard_enter);

        rgSex = (RadioGroup) findViewById(R.id.rg_sex);
        // A user-driven check change immediately submits "male" or "female" as the gender through
        // perfectPersonInfo. There is no confirm step.
        rgSex.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Set by initUI while it checks the button that matches the loaded profile, so
                // loading data never echoes back as an update.
                if (isInitGender)
                    return;
                if (checkedId == R.id.rb_male) {
                    perfectPersonInfo("gender", "male");
                } else if (checkedId == R.id.rb_female) {
                    perfectPersonInfo("gender", "female");
                }

            }
        });

        // Kept as a field because the height row reads rb_male.isChecked() to choose its default
        // index.
        rb_male = (RadioButton) findViewById(R.id.rb_male);

    }

    /**
     * 初始化个人信息数据
     *
     * @param member
     */
    private void initUI(MemberBean member) {
        // A null member, or one with no servant, leaves every view as it was. This happens when
        // the fetch parser yields no bean.
        if (member != null) {
            if (member.servant != null) {
                if (member.servant.headPhoto != null
                        && member.servant.headPhoto.length() > 0) {
                    // The avatar path is cached in spfconfig and appended as the url parameter of
                    // the image service request. The same URL form is used after a successful
                    // upload.
                    spf.edit().putString("headPhoto", member.servant.headPhoto).apply();
                    imageLoader.displayImage("http://www.photo-service.example/image_show?url="
                            + member.servant.headPhoto, imgPhoto, options);
                } else {
                    //设置默认头像
                    imageLoader.displayImage("", imgPhoto, options);
                }

                if (member.servant.fullName != null
                        && member.servant.fullName.length() > 0) {
                    tvName.setText(member.servant.fullName);
                    // A name that is already set is locked: the row stops taking clicks and the
                    // enter arrow is hidden. An empty name reopens the row.
                    llName.setEnabled(false);
                    imgNameEnter.setVisibility(View.INVISIBLE);
                } else {
                    tvName.setText(R.string.per_info_null);
                    llName.setEnabled(true);
                    imgNameEnter.setVisibility(View.VISIBLE);
                }

                if (member.servant.idcard != null
                        && member.servant.idcard.length() > 0) {
                    // Same lock rule as the name: a present ID number disables the row and hides
                    // its arrow.
                    tvIdInfo.setText(member.servant.idcard);
                    llIdInfo.setEnabled(false);
                    imgCardEnter.setVisibility(View.INVISIBLE);
                } else {
                    tvIdInfo.setText(R.string.per_info_null);
                    llIdInfo.setEnabled(true);
                    imgCardEnter.setVisibility(View.VISIBLE);
                }

                if (member.servant.nickname != null
                        && member.servant.nickname.length() > 0) {
                    tvNickName.setText(member.servant.nickname);
                } else {
                    tvNickName.setText(R.string.per_info_null);
                }

                isInitGender = true;
                if (member.servant.gender != null
                        && member.servant.gender.length() > 0) {
                    // Checking a radio button here fires rgSex's listener, but isInitGender keeps
                    // it from sending the loaded gender back through perfectPersonInfo.
                    // Checking a button that is already checked does not fire it again.
                    if (member.servant.gender.equals("female"))
                        ((RadioButton) findViewById(R.id.rb_female))
                                .setChecked(true);
                    else if (member.servant.gender.equals("male"))
                        ((RadioButton) findViewById(R.id.rb_male)).setChecked(true);
                } else {
                    ((RadioButton) findViewById(R.id.rb_female)).setChecked(false);
                    ((RadioButton) findViewById(R.id.rb_male)).setChecked(false);
                }
                // Cleared so that later taps on the gender buttons are sent to the server again.
                isInitGender = false;

                if (member.servant.height != null
                        && member.servant.height.length() > 0) {
                    // The height is stored on the server without a unit. The "cm" suffix is added
                    // only for display.
                    tvHeight.setText(member.servant.height + "cm");
                } else {
                    tvHeight.setText(R.string.per_info_null);
                }

                if (member.servant.admission != null
                        && member.servant.admission.length() > 0) {
                    // The admission year is stored as digits, and "年" is appended for display.
                    tvSchoolYear.setText(member.servant.admission + "年");
                } else {
                    tvSchoolYear.setText(R.string.per_info_null);
                }

                // When university is null the school text keeps its current value. When university
                // is present but has an empty name, the placeholder is shown.
                if (member.servant.university != null) {
                    if (member.servant.university.name != null
                            && member.servant.university.name.length() > 0) {
                        tvSchool.setText(member.servant.university.name);
                    } else {
                        tvSchool.setText(R.string.per_info_null);
                    }
                }

                if (member.servant.specialty != null
                        && member.servant.specialty.length() > 0) {
                    tvMajor.setText(member.servant.specialty);
                } else {
                    tvMajor.setText(R.string.per_info_null);
                }

            }
        }
    }

    /**
     * 显示拍照与选择图片的PopWindow
     */
    private void showPhotoPopWindow() {
        // The -1 sizes equal MATCH_PARENT, so the popup covers the whole screen. That is why
        // top_view, the area outside the buttons, can act as a cancel target.
        View root = getLayoutInflater().inflate(R.layout.pop_set_photo, null);
        photoPopup = new PopupWindow(root, -1, -1);
        photoPopup.setAnimationStyle(R.style.popwin_anim_style);

        // 取消
        root.findViewById(R.id.btn_cancel).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        photoPopup.dismiss();
                    }
                });

        // 拍照
        root.findViewById(R.id.btn_make_photo).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        photoPopup.dismiss();
                        // The camera writes its picture to tempFile through EXTRA_OUTPUT, so the
                        // result Intent is not needed. onActivityResult crops tempFile instead.
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        File dir = ProjectUtil
                                .getPhotoDir(getApplicationContext());
                        if (dir != null) {
                            // The file is named from the current time in the pattern
                            // yyyy-MM-dd-hh-mm-ss plus ".jpg". If the photo directory is null, the
                            // camera is not launched at all.
                            tempFile = new File(dir, DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date()) + ".jpg");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(tempFile));
                            startActivityForResult(intent, PHOTO_REQUEST);
                        }
                    }
                });

        // 选择照片
        root.findViewById(R.id.btn_select_photo).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        photoPopup.dismiss();
                        // ACTION_PICK on the external images URI returns the chosen image's URI in
                        // the result data, which ALBUM_REQUEST then sends to the crop.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, ALBUM_REQUEST);
                    }
                });

        // 取消
        root.findViewById(R.id.top_view).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        photoPopup.dismiss();
                    }
                });
    }

    /**
     * 显示选择入学时间的PopWindow
     */
    private void showYearPopWindow() {
        View root = getLayoutInflater().inflate(R.layout.dialog_set_school_year, null);
        yearPopup = new PopupWindow(root, -1, -1);
        yearPopup.setAnimationStyle(R.style.popwin_anim_style);

        // Lists the current year and the ten before it, oldest first. For current year Y the
        // entries run from Y-10 at index 0 to Y at index 10.
        ArrayList<String> yearList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        for (int i = 10; i >= 0; i--) {
            yearList.add(String.valueOf(thisYear - i));
        }
        // 取消
        root.findViewById(R.id.img_close).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        yearPopup.dismiss();
                    }
                });

        wvYear = (WheelView) root.findViewById(R.id.wheel_view);

        // The year and height wheels all use an offset of 1 before their items are set.
        wvYear.setOffset(1);
        wvYear.setItems(yearList);
        root.findViewById(R.id.btn_sure).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The flag is raised before the request so perfectHandler knows to update
                        // the year text on success.
                        isPrefectYear = true;
                        perfectPersonInfo("admission", wvYear.getSeletedItem());
                        // The index is captured right after the request is queued. The handler
                        // runs later, so it still sees this value when it saves "yearIndex".
                        yearIndex = wvYear.getSeletedIndex();
                        yearPopup.dismiss();
                    }
                });

        // 取消
        root.findViewById(R.id.top_view).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        yearPopup.dismiss();
                    }
                });
    }

    /**
     * 显示选择身高的PopWindow
     */
    private void showHeightPopWindow() {
        View root = getLayoutInflater().inflate(R.layout.dialog_set_height, null);
        // The first wheel supplies the hundreds digit, 1 or 2, and the other two supply 0 to 9.
        // Every submitted height is therefore a three-digit string from "100" to "299".
        String str1[] = new String[]{"1", "2"};
        String str2[] = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        heightPopup = new PopupWindow(root, -1, -1);
        heightPopup.setAnimationStyle(R.style.popwin_anim_style);
        wvHeight1 = (WheelViewSmall) root.findViewById(R.id.wheel_view1);

        wvHeight1.setOffset(1);
        wvHeight1.setItems(Arrays.asList(str1));
        wvHeight2 = (WheelViewSmall) root.findViewById(R.id.wheel_view2);

        wvHeight2.setOffset(1);
        wvHeight2.setItems(Arrays.asList(str2));
        wvHeight3 = (WheelViewSmall) root.findViewById(R.id.wheel_view3);

        wvHeight3.setOffset(1);
        wvHeight3.setItems(Arrays.asList(str2));

        // 取消
        root.findViewById(R.id.img_close).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        heightPopup.dismiss();
                    }
                });

        // 确定
        root.findViewById(R.id.btn_sure).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The three selected digits are joined. For example, wheels showing 1, 6
                        // and 5 give "165", which is sent as the "height" parameter.
                        height = wvHeight1.getSeletedItem().trim()
                                + wvHeight2.getSeletedItem().trim()
                                + wvHeight3.getSeletedItem().trim();
                        height1Index = wvHeight1.getSeletedIndex();
                        height2Index = wvHeight2.getSeletedIndex();
                        height3Index = wvHeight3.getSeletedIndex();
                        // Flag, string and indices are all set before perfectPersonInfo, so
                        // perfectHandler can show height + "cm" and save the indices when the
                        // server accepts.
                        isPrefectHeight = true;
                        perfectPersonInfo("height", height);
                        heightPopup.dismiss();
                    }
                });

        // 取消
        root.findViewById(R.id.top_view).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        heightPopup.dismiss();
                    }
                });
    }



    /**
     * 打开截图界面
     */
    private void startPhotoZoom(Uri uri, int flag) {

        // Asks a crop activity for a square (aspect 1:1) crop of the given image. flag is used as
        // both output width and height.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        Log.e("lintest", "uri=" + uri.toString());
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", flag);
        intent.putExtra("outputY", flag);
        // With return-data the crop result carries the bitmap itself under the "data" extra, which
        // setPicToView reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CUT_REQUEST);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Intent picdata) {
        // A result with no extras, or no "data" bitmap, ends the flow without saving or uploading.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            Log.e("lintest", "photo==" + photo);
            if (photo == null) {
                return;
            }
            // Each crop overwrites the same headphoto.jpg in the photo directory.
            photoFile = new File(ProjectUtil.getPhotoDir(this), "headphoto.jpg");
            try {
                FileOutputStream out = new FileOutputStream(photoFile);
                // The bitmap is written as JPEG at quality 85. Any failure to open or write the
                // file returns before the upload, leaving isPrefectPhoto false.
                photo.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Raised before the upload so that, after the URL comes back and perfectPersonInfo
            // succeeds, perfectHandler shows and caches the new avatar.
            isPrefectPhoto = true;
            uploadPhoto(photoFile);

        }

    }

    /**
     * 完善个人信息
     *
     * @param type
     * @param content 单个参数
     * @return void
     */
    private void perfectPersonInfo(String type, String content) {
        try {
            // Task code 11 from TaskFactory, with results delivered to perfectHandler. Any
            // exception while building or queuing the task is printed and the edit is dropped
            // without feedback.
            HttpTask perfectTask = (HttpTask) TaskFactory
                    .getInstance(getApplicationContext()).produceNetTask(
                            11,
                            perfectHandler);
            // Each call sends exactly one field, such as gender, height, admission or headPhoto,
            // as a single parameter.
            perfectTask.addParam(type, content);
            perfectTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(perfectTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 完善信息Handler
     */
    UiHandler perfectHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            // Responses that arrive after the activity has started finishing are ignored, so no
            // toast or dialog targets a closing screen.
            if (null != Act_PersonInfo.this) {
                if (!Act_PersonInfo.this.isFinishing()) {
                    Logger.e("lzrtest", "信息完善： " + msg.what + "---" + msg.arg1
                            + "---" + msg.arg2 + "---\n" + msg.obj.toString());

                    switch (msg.arg1) {
                        // 请求已返回，arg2为结果码
                        case 500:
                            // On success the profile is fetched again, and only the first raised
                            // flag in the order photo, height, year gets its view and cached index
                            // updated. A gender change raises none, so it relies on that refetch
                            // alone.
                            if (msg.arg2 == 1) {
                                getPersonInfo();
                                if (isPrefectPhoto) {
                                    imageLoader.displayImage("http://www.photo-service.example/image_show?url="
                                            + headPhotoUrl, imgPhoto, options);
                                    spf.edit().putString("headPhoto", headPhotoUrl).apply();
                                    isPrefectPhoto = false;
                                } else if (isPrefectHeight) {
                                    tvHeight.setText(height + "cm");
                                    spf.edit().putInt("height1Index", height1Index).apply();
                                    spf.edit().putInt("height2Index", height2Index).apply();
                                    spf.edit().putInt("height3Index", height3Index).apply();

                                    isPrefectHeight = false;
                                } else if (isPrefectYear) {
                                    // Reads the wheel's current selection, not a saved copy, so it
                                    // shows what the year wheel shows when the response arrives.
                                    tvSchoolYear.setText(wvYear.getSeletedItem() + "年");
                                    spf.edit().putInt("yearIndex", yearIndex).apply();
                                    isPrefectYear = false;
                                }

                            } else if (msg.arg2 == 3) {
                                // Result codes 3 and 4 are handled the same way: a message
                                // containing Chinese text is shown as-is, and anything else
                                // becomes a generic failure toast.
                                if (ProjectUtil
                                        .isContainChinese(msg.obj.toString()))
                                    ProjectUtil.showTextToast(
                                            Act_PersonInfo.this,
                                            msg.obj.toString());
                                else
                                    ProjectUtil.showTextToast(
                                            Act_PersonInfo.this,
                                            "数据请求失败");
                            } else if (msg.arg2 == 4) {
                                if (ProjectUtil
                                        .isContainChinese(msg.obj.toString()))
                                    ProjectUtil.showTextToast(
                                            Act_PersonInfo.this,
                                            msg.obj.toString());
                                else
                                    ProjectUtil.showTextToast(
                                            Act_PersonInfo.this,
                                            "数据请求失败");
                            } else if (msg.arg2 == 5) {
                                // Result code 5 opens the re-login dialog, using the server's text
                                // when it contains Chinese and a fixed message otherwise.
                                if (ProjectUtil
                                        .isContainChinese(msg.obj.toString()))
                                    reLoginDialog(msg.obj.toString());
                                else
                                    reLoginDialog("当前用户登录已失效，请重新登录！");
                            } else {
                                ProjectUtil.showTextToast(Act_PersonInfo.this,
                                        "数据请求失败");
                                Logger.i("lzrtest", "信息完善：" + msg.obj.toString());
                            }
                            break;

                        // 任务出错
                        case 700:
                            // The task-error case shows R.string.taskerror.
                            ProjectUtil
                                    .showTextToast(Act_PersonInfo.this,
                                            Act_PersonInfo.this
                                                    .getString(R.string.taskerror));
                            break;
                    }

                }
            }
        }
    };
    /**
     * 头像上传Handler
     */
    UiHandler uploadPhotoHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            if (null != Act_PersonInfo.this) {
                if (!Act_PersonInfo.this.isFinishing()) {
                    Logger.e("lzrtest", "上传头像： " + msg.what + "---" + msg.arg1
                            + "---" + msg.arg2 + "---\n");
                    switch (msg.arg1) {
                        case 500:
                            if (msg.arg2 == 1) {
                                // On success msg.obj carries the uploaded image path. It is kept
                                // for display and submitted as the profile's headPhoto, which
                                // chains this upload into a perfectHandler update.
                                headPhotoUrl = msg.obj.toString();
                                perfectPersonInfo("headPhoto", headPhotoUrl);
                            } else if (msg.arg2 == 3) {
                                if (ProjectUtil
                                        .isContainChinese(msg.obj.toString()))
                                    ProjectUtil.showTextToast(
                                            Act_PersonInfo.this,
                                            msg.obj.toString());
                                else
                                    ProjectUtil.showTextToast(
                                            Act_PersonInfo.this,
                                            "数据请求失败");
                            } else if (msg.arg2 == 4) {
                                if (ProjectUtil
                                        .isContainChinese(msg.obj.toString()))
                                    ProjectUtil.showTextToast(
                                            Act_PersonInfo.this,
                                            msg.obj.toString());
                                else
                                    ProjectUtil.showTextToast(
                                            Act_PersonInfo.this,
                                            "数据请求失败");
                            } else if (msg.arg2 == 5) {
                                if (ProjectUtil
                                        .isContainChinese(msg.obj.toString()))
                                    reLoginDialog(msg.obj.toString());
                                else
                                    reLoginDialog("当前用户登录已失效，请重新登录！");
                            } else {
                                ProjectUtil.showTextToast(Act_PersonInfo.this,
                                        "数据请求失败");
                                Logger.i("lzrtest", "上传头像：" + msg.obj.toString());
                            }
                            break;
                        case 700:
                            ProjectUtil
                                    .showTextToast(Act_PersonInfo.this,
                                            Act_PersonInfo.this
                                                    .getString(R.string.taskerror));
                            break;
                    }

                }
            }
        }
    };
    /**
     * 获取个人信息Handler
     */
    UiHandler getPersonInfoHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            if (null != Act_PersonInfo.this) {
                if (!Act_PersonInfo.this.isFinishing()) {
                    Logger.e("lzrtest", "获取个人信息： " + msg.what + "---" + msg.arg1
                            + "---" + msg.arg2 + "---\n" + msg.obj.toString());
                    switch (msg.arg1) {
                        case 500:
                            if (msg.arg2 == 1) {
                                // On success msg.obj is a JSON object whose "member" field holds
                                // the MemberBean JSON.
                                String result = msg.obj.toString();
                                Log.e("personinfo result", "" + result);
                                String member = "";
                                try {
                                    // If the response is not valid JSON or has no "member", member
                                    // stays "". Gson returns null for empty input, which sends
                                    // control to the else branch below and makes initUI do
                                    // nothing.
                                    member = new JSONObject(result)
                                            .getString("member");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                Gson gson = new Gson();
                                MemberBean bean = gson.fromJson(member,
                                        MemberBean.class);

                                //servant非空
                                if (bean != null && bean.servant != null) {

                                    // Each flag is written true when its field is missing or empty
                                    // and false when present. "fullname" is the opposite: true
                                    // when a name is present.
                                    spf.edit().putBoolean("servantIsNull", false).apply();

                                    if (bean.servant.idcard != null && bean.servant.idcard.length() > 0) {
                                        spf.edit().putBoolean("idcard", false).apply();
                                    } else {
                                        spf.edit().putBoolean("idcard", true).apply();
                                    }

                                    if (bean.servant.gender != null && bean.servant.gender.length() > 0) {
                                        spf.edit().putBoolean("gender", false).apply();
                                    } else {
                                        spf.edit().putBoolean("gender", true).apply();
                                    }

                                    if (bean.servant.fullName != null && bean.servant.fullName.length() > 0) {
                                        spf.edit().putBoolean("fullname", true).apply();
                                    } else {
                                        spf.edit().putBoolean("fullname", false).apply();
                                    }

                                    if (bean.servant.height != null && bean.servant.height.length() > 0) {
                                        spf.edit().putBoolean("height", false).apply();
                                    } else {
                                        spf.edit().putBoolean("height", true).apply();
                                    }

                                    if (bean.servant.university != null && bean.servant.university.name != null
                                            && bean.servant.university.name.length() > 0) {
                                        spf.edit().putBoolean("university", false).apply();
                                    } else {
                                        spf.edit().putBoolean("university", true).apply();
                                    }

                                    if (bean.servant.specialty != null && bean.servant.specialty.length() > 0) {
                                        spf.edit().putBoolean("specialty", false).apply();
                                    } else {
                                        spf.edit().putBoolean("specialty", true).apply();
                                    }
                                } else {
                                    // With no servant data every flag is set as for empty fields,
                                    // with "fullname" again written false.
                                    spf.edit().putBoolean("servantIsNull", true).apply();

                                    spf.edit().putBoolean("idcard", true).apply();

                                    spf.edit().putBoolean("gender", true).apply();

                                    spf.edit().putBoolean("fullname", false).apply();

                                    spf.edit().putBoolean("height", true).apply();

                                    spf.edit().putBoolean("university", true).apply();

                                    spf.edit().putBoolean("specialty", true).apply();
                                }
                                // The UI is refreshed after the flags are stored, using the same
                                // initUI path as a bean passed in through the launch intent.
                                initUI(bean);
                            } else if (msg.arg2 == 3) {
                                if (ProjectUtil
                                        .isContainChinese(msg.obj.toString()))
                                    ProjectUtil.showTextToast(
                                            Act_PersonInfo.this,
                                            msg.obj.toString());
                                else
                                    ProjectUtil.showTextToast(
                                            Act_PersonInfo.this,
                                            "数据请求失败");
                            } else if (msg.arg2 == 4) {
                                if (ProjectUtil
                                        .isContainChinese(msg.obj.toString())) {
                                    // For result code 4, Chinese messages containing the 个人信息 text
                                    // are not shown.
                                    if (!msg.obj.toString().contains("个人信息"))
                                        ProjectUtil.showTextToast(
                                                Act_PersonInfo.this,
                                                msg.obj.toString());
                                } else
                                    ProjectUtil.showTextToast(
                                            Act_PersonInfo.this,
                                            "数据请求失败");
                            } else if (msg.arg2 == 5) {
                                if (ProjectUtil
                                        .isContainChinese(msg.obj.toString()))
                                    reLoginDialog(msg.obj.toString());
                                else
                                    reLoginDialog("当前用户登录已失效，请重新登录！");
                            } else {
                                ProjectUtil.showTextToast(Act_PersonInfo.this,
                                        "数据请求失败");
                                Logger.i("lzrtest", "获取个人信息：" + msg.obj.toString());
                            }
                            break;
                        case 700:
                            ProjectUtil
                                    .showTextToast(Act_PersonInfo.this,
                                            Act_PersonInfo.this
                                                    .getString(R.string.taskerror));
                            break;
                    }
                }
            }
        }
    };

    /**
     * 上传头像
     *
     * @param uploadFile
     */
    private void uploadPhoto(File uploadFile) {
        try {
            // Task code 1000 uploads the file under the "file" form field with upload progress
            // tracking on. Results go to uploadPhotoHandler.
            HttpTask uploadPhotoTask = (HttpTask) TaskFactory.getInstance(
                    getApplicationContext()).produceNetTask(
                    1000, uploadPhotoHandler);
            uploadPhotoTask.addFilesParam("file", uploadFile);
            uploadPhotoTask.setUpPercentListen(true);
            uploadPhotoTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(uploadPhotoTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取个人信息
     */
    private void getPersonInfo() {
        try {
            // Task code 104 takes no parameters. getPersonInfoHandler parses its result and
            // refreshes the screen.
            HttpTask getPersonInfoTask = (HttpTask) TaskFactory.getInstance(
                    getApplicationContext()).produceNetTask(
                    104, getPersonInfoHandler);
            getPersonInfoTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(getPersonInfoTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back, not auto-repeats, is checked. It closes at most one
        // showing popup, in the order photo, year, height, and anything else falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (photoPopup.isShowing()) {
                photoPopup.dismiss();
                return true;
            }
            if (yearPopup.isShowing()) {
                yearPopup.dismiss();
                return true;
            }
            if (heightPopup.isShowing()) {
                heightPopup.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // The camera's temporary file is deleted on exit. The cropped headphoto.jpg is left in
        // place.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        if (photo != null) {
            photo.recycle();
        }
        // Popups still showing are dismissed before the activity goes away, so none outlives its
        // window.
        if (photoPopup != null && photoPopup.isShowing()) {
            photoPopup.dismiss();
        }
        if (yearPopup != null && yearPopup.isShowing()) {
            yearPopup.dismiss();
        }
        if (heightPopup != null && heightPopup.isShowing()) {
            heightPopup.dismiss();
        }

        super.onDestroy();
    }

    private void reLoginDialog(String alert) {
        // Modal dialog for an expired login. Tapping outside does not close it, and only the two
        // buttons act.
        final Dialog alertDialog = new Dialog(Act_PersonInfo.this, R.style.dialog4style);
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
                Intent intent = new Intent(Act_PersonInfo.this, Act_Login.class);
                startActivity(intent);
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(rootView);

        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is sized to 90% of the screen width; for example, a 1080 px wide screen gives
        // a width of 972.
        lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);

        dialogWindow.setAttributes(lp);
        alertDialog.show();
    }
}
