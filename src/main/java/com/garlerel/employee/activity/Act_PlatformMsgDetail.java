/*
 * Shows one platform announcement at a time from the local SQLite database, limited to rows stored
 * for the phone number saved in "spfconfig". onCreate loads the matching row count and the full
 * row list, then shows the row at the "position" extra. The arrow buttons move position through
 * annTableList, and updateTurnBtn enables or disables them from currentId and annCount. Showing a
 * row that is still unread marks it read in the table.
 */
package com.garlerel.employee.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.table.AnnouncementTable;
import com.garlerel.sortnetwork.db.BaseTable;
import com.garlerel.sortnetwork.db.SQLiteHelper;

import java.util.ArrayList;

public class Act_PlatformMsgDetail extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvContent;
    private ImageView imgTurngLeft;
    private ImageView imgTurnRight;
    private int position;
    private AnnouncementTable anntable = new AnnouncementTable();
    private SQLiteHelper dbHelper;
    private String phoneNum;
    private ArrayList<AnnouncementTable> annTableList;
    /**
     * Set by queryAnnCount. It stays 0 if the count query fails or returns no row, and
     * updateTurnBtn then disables both arrows.
     */
    private int annCount = 0;
    /**
     * Copied from position by each updateUI call. updateTurnBtn reads this field, not position.
     */
    private long currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message_detail);
        // Defaults to 0, the first row of the ordered list, when the caller sends no "position".
        position = getIntent().getIntExtra("position", 0);
        dbHelper = SQLiteHelper.getInstance(getApplicationContext(), "yuepin.db", 1);
        SharedPreferences spf = getSharedPreferences("spfconfig", Context.MODE_PRIVATE);
        phoneNum = spf.getString("phonenum", "");
        // Both queries must run before updateUI, which indexes annTableList. initView must also
        // run first, because updateUI writes into its views.
        queryAnnCount();
        queryAnnTable();
        initView();
        updateUI(position);
        updateTurnBtn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_turn_left:
                // The pre-decrement moves position before the row is shown. updateTurnBtn disables
                // the arrow at each end, so clicks stop there.
                updateUI(--position);
                updateTurnBtn();
                break;
            case R.id.img_turn_right:
                updateUI(++position);
                updateTurnBtn();
                break;
        }
    }

    private void initView() {
        initTitle("平台消息详情");
        goneRightView();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvContent = (TextView) findViewById(R.id.tv_content);
        imgTurngLeft = (ImageView) findViewById(R.id.img_turn_left);
        imgTurnRight = (ImageView) findViewById(R.id.img_turn_right);
        imgTurngLeft.setOnClickListener(this);
        imgTurnRight.setOnClickListener(this);
    }

    private void updateTurnBtn() {
        // annCount is compared with currentId. For example, with annCount 5 and currentId 4, 4 + 1
        // == 5, so only the left arrow stays enabled.
        if (annCount <= 1) {
            imgTurngLeft.setEnabled(false);
            imgTurnRight.setEnabled(false);
        } else {
            if (currentId == 0) {
                imgTurngLeft.setEnabled(false);
                imgTurnRight.setEnabled(true);
            } else if (currentId + 1 == annCount) {
                imgTurngLeft.setEnabled(true);
                imgTurnRight.setEnabled(false);
            } else {
                imgTurngLeft.setEnabled(true);
                imgTurnRight.setEnabled(true);
            }
        }
    }

    /**
     * 查询消息表(平台消息)
     */
    private void queryAnnTable() {
        // receiverRead sorts ascending, so unread rows (0) come before read rows (1). Within each
        // group, rows run newest first by createDate.
        String sqlStr = "select * from " + "AnnouncementTable"
                + " where " + "phoneNum" + " = " + phoneNum + " order by " + "receiverRead" + " , " + "createDate" + " DESC";
        annTableList = BaseTable.queryLocalDataBase(this, dbHelper, AnnouncementTable.class, sqlStr);
    }

    /**
     * 查询消息个数(平台消息)
     */
    private void queryAnnCount() {
        String sqlCountStr = "select count(*) from " + "AnnouncementTable" + " where " + "phoneNum" + " = " + phoneNum;
        Cursor cursor = null;
        try {
            cursor = dbHelper.queryTheCursor(sqlCountStr);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                annCount = cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    // 若消息没有阅读，则状态更新为已阅读(平台消息)
    private void updateAnnTable() {
        // Only a row still unread is written, so revisiting a read row does not touch the
        // database.
        if (anntable.receiverRead == 0) {
            ContentValues cv = new ContentValues();
            cv.put("receiverRead", Integer.valueOf(1));
            // Matching both annId and phoneNum limits the update to this account's copy of the
            // announcement.
            String whereClause = "annId" + "=? and " + "phoneNum" + "=?";
            String[] whereArgs = {String.valueOf(anntable.annId), phoneNum};
            dbHelper.update("AnnouncementTable", cv, whereClause, whereArgs);
        }
    }

    /**
     * 更细详情页面(平台消息)
     *
     * @param position int型，代表当前消息在列表中的位置
     */
    private void updateUI(int position) {
        this.currentId = (long) position;
        anntable = annTableList.get(position);
        if (anntable != null) {
            tvTitle.setText(anntable.title);
            tvContent.setText(anntable.content);
            // Shows only the first ten characters of createDate, which must be at least ten
            // characters long or substring throws.
            tvDate.setText(anntable.createDate.substring(0, 10));
            updateAnnTable();
        }
    }
}
