/*
 * Shows one full-screen guide image picked by the caller through an "index" extra, and closes when
 * that image is tapped.
 */
package com.garlerel.employee.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;

public class Act_PageGuide extends BaseActivity {

    private LinearLayout root;
    private int[] images = new int[]{R.drawable.gy_bz2, R.drawable.gy_bz3, R.drawable.gy_bz4, R.drawable.gy_bz8, R.drawable.gy_bz5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_page_guide);

        // -1 is the default when the caller sent no "index" extra, and the screen then closes at
        // once. Any other value indexes images; for example, 2 shows the third drawable.
        int index = getIntent().getIntExtra("index", -1);

        if (index == -1) {
            finish();
            return;
        }
        root = (LinearLayout) findViewById(R.id.root);
        root.setBackgroundResource(images[index]);

        root.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

    }
}
