/*
 * Starts an app version check. It asks TaskFactory for the task with id 5000, gives that task's
 * CheckVersionListenner the context and the isHit flag, sets a download file path named App4Grade
 * under the network root path, marks the task as single, and queues it with SortNetWork.
 */
package com.garlerel.employee.update;

import android.content.Context;

import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.SortNetWork4Util;

import java.io.File;

public class APP4Grade
{

    public static void VersonCheck(Context mContext, boolean isHit)
    {
        if (mContext == null)
            return;
        try
        {
            HttpTask reviewListRequest = (HttpTask) TaskFactory.getInstance(mContext).produceNetTask(5000, null);
            // The cast assumes that task 5000 carries a CheckVersionListenner; any other listener
            // throws ClassCastException, which the catch below only prints.
            CheckVersionListenner taskListenner = (CheckVersionListenner) reviewListRequest.getStateChangeListenner();
            taskListenner.setHit(isHit);
            taskListenner.setmContext(mContext);
            reviewListRequest.setDownLoadFilePath(SortNetWork4Util.getRootPath(mContext) + File.separator + "App4Grade");
            reviewListRequest.setSingleTaskFlag(true);
            SortNetWork.addNetTask(reviewListRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
