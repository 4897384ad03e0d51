/*
 * Lets the user pick one of three fixed gender labels and hands the choice back to the caller
 * through setResult. The extra "value" carries the label shown, and the extra "id" carries "male",
 * "female" or "undefined".
 */
package com.garlerel.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.view.FixedListView;

public class Act_SelcetGender extends BaseActivity {
    private FixedListView lv_gender;
    /**
     * The list rows come from this array in this order, so the clicked position indexes it
     * directly.
     */
    String[] values = { "男", "女", "不限" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_selectgender);
        initView();

    }

    private void initView() {
        initTitle("性别");
        lv_gender = (FixedListView) findViewById(R.id.lv_gender);
        lv_gender.setAdapter(new ArrayAdapter(this, R.layout.item_simpletext, values));
        lv_gender.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent that started this screen is reused as the result, so any extras it
                // already carried go back to the caller as well.
                Intent intent = getIntent();
                String value = "";
                String gender = "";
                if ("男".equals(values[position])) {
                    value = values[position];
                    gender = "male";
                }
                else if ("女".equals(values[position])) {
                    value = values[position];
                    gender = "female";
                }
                else {
                    value = values[position];
                    gender = "undefined";
                }
                intent.putExtra("id", gender);
                intent.putExtra("value", value);
                // Any tap returns RESULT_OK. Leaving with back sets no result, so the caller sees
                // it as cancelled.
                Act_SelcetGender.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
