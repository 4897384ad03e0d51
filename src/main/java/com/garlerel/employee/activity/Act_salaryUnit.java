/*
 * Shows the salary unit choices and returns the text of the tapped view to the caller.
 */
package com.garlerel.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;

/**
 * 薪资单位
 *
 */
public class Act_salaryUnit extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salary_unit);
        initTitle("薪资单位");
    }

    /**
     * The view must be a TextView or a subclass; its text goes back under "result" with RESULT_OK.
     */
    public void selectWay(View v) {
        Intent intent = getIntent();
        intent.putExtra("result", ((TextView) v).getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
