/*
 * Shows an update prompt built from the "bundle" extra that CheckVersionListenner fills. The title
 * and content are displayed. A "force" value of 1 hides the cancel button and consumes key
 * presses. Confirming hands the url to DownloadManager and stores the returned download id in
 * shared preferences.
 */
package com.garlerel.employee.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.sortnetwork.util.SortNetWork4Util;

import java.io.File;

public class Act_APP4Grade extends Activity implements OnClickListener
{

    Button sure;
    Button cancle;
    Bundle bundle;
    int force;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app4grade);
        sure = (Button) findViewById(R.id.sure);
        sure.setOnClickListener(this);
        cancle = (Button) findViewById(R.id.cancle);
        cancle.setOnClickListener(this);
        // getBundleExtra can return null, and the next line would then throw, so starting this
        // activity requires the "bundle" extra.
        bundle = getIntent().getBundleExtra("bundle");
        // A missing "force" key defaults to 0, which gives a dismissible prompt.
        force = bundle.getInt("force", 0);
        if (force == 1)
        {
            findViewById(R.id.cancle).setVisibility(View.GONE);
        }
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(bundle.getString("title"));
        TextView content = (TextView) findViewById(R.id.content);
        content.setText(bundle.getString("content"));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // With a url there is no break, so control falls through to finish() once the download
            // is queued; without a url it breaks, and the activity stays open with the cancel
            // button that updateAPK revealed.
            case R.id.sure:
                updateAPK(bundle.getString("url"));
                if (bundle.getString("url") == null)
                    break;
            case R.id.cancle:
                Act_APP4Grade.this.finish();
                break;
        }

    }

    /**
     * A null url only reports the error and makes the prompt dismissible. Otherwise it queues a
     * system download of the APK to the App4Grade file under the network root path, which is the
     * same path APP4Grade gives the version check task.
     */
    private void updateAPK(String url)
    {
        if (url == null)
        {
            ProjectUtil.showTextToast(getApplicationContext(), "应用程序包更新地址错误");
            // Clearing force lets onKeyDown pass keys through again, so back can close a forced
            // prompt that has no usable url.
            force = 0;
            if (cancle.getVisibility() != View.VISIBLE)
                cancle.setVisibility(View.VISIBLE);
        }
        else
        {
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(new File(SortNetWork4Util.getRootPath(getApplicationContext()) + File.separator + "App4Grade")));
            request.setVisibleInDownloadsUi(true);
            request.setTitle("阿甘兼职");
            request.setDescription(bundle.getString("versionName"));
            request.setShowRunningNotification(true);
            // API level 11 and above gets a notification that stays after completion; older levels
            // keep the running notification.
            if (Build.VERSION.SDK_INT >= 11)
            {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            else
            {
                request.setShowRunningNotification(true);
            }
            request.setMimeType("application/vnd.android.package-archive");
            // enqueue returns the system id of the download, which is persisted under
            // "downLoad_id" in the private "spfconfig" preferences; apply() writes it
            // asynchronously.
            long downLoad_id = dm.enqueue(request);
            SharedPreferences mSharedPreferences = getSharedPreferences("spfconfig",
                    Context.MODE_PRIVATE);
            mSharedPreferences.edit().putLong("downLoad_id", downLoad_id).apply();
        }
    }

    /**
     * Opens the given APK with an ACTION_VIEW intent; the NEW_TASK flag is needed because the
     * activity is started from the application context rather than from an Activity.
     */
    private void openFile(File file)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        getApplicationContext().startActivity(intent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // When force is 1, every key, back included, is reported as handled, so the prompt cannot
        // be dismissed by keys.
        if (force==1) return true;
        return super.onKeyDown(keyCode, event);  
    }
}
