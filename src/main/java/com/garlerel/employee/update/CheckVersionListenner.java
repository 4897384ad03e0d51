/*
 * Handles the result of the version check task. onFinished parses the downloaded XML file,
 * compares its code element with the installed versionCode and, when the remote code is larger,
 * opens Act_APP4Grade with the parsed fields in a Bundle. Failure, timeout and "already latest"
 * toasts appear only when isHit is true. The setters must run before the task reports back,
 * because mContext is used both for toasts and for starting the activity.
 */
package com.garlerel.employee.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CheckVersionListenner extends NetTaskStateListenner
{

    /**
     * When false, failures, timeouts and "no newer version" results show no toast.
     */
    private boolean isHit;
    public void setHit(boolean isHit)
    {
        this.isHit = isHit;
    }

    private Context mContext;
    public void setmContext(Context mContext)
    {
        this.mContext = mContext;
    }

    public CheckVersionListenner(int belongFunctionID, UiHandler uiHandler)
    {
        super(belongFunctionID, uiHandler);
    }

    /**
     * Returns the installed versionCode, or -1 if the lookup throws; with -1, any parsed code of 0
     * or more counts as newer.
     */
    private int getVerCode(Context mContext)
    {
        int verCode = -1;
        try
        {
            verCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return verCode;
    }

    @Override
    public void onErrored(Object obj)
    {
        if (isHit)
        {
            ProjectUtil.showTextToast(mContext, "版本更新检测失败");
        }
    }

    @Override
    public void onListennerTimeOut()
    {
        if (isHit)
        {
            ProjectUtil.showTextToast(mContext, "版本更新检测超时");
        }
    }

    @Override
    public void onFinished(int responseType, Object obj)
    {
        // A null result does nothing at all, with no toast even when isHit is set.
        if (obj!=null)
        {
            InputStream fileStream = null;
            try
            {

                // Any result that is not a File throws ClassCastException here, which the catch
                // turns into the failure toast.
                File file = (File) obj;
                fileStream = new FileInputStream(file);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // the downloaded file is untrusted: no entity expansion, no DTDs where supported
                dbf.setExpandEntityReferences(false);
                try
                {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                }
                catch (ParserConfigurationException e)
                {
                    // parser does not know this feature
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document dom = db.parse(fileStream);
                Element docEle = dom.getDocumentElement();
                int versionCode = -1;
                Bundle bundle = null;
                if (docEle != null)
                {
                    // item(0) takes the first matching element anywhere under the root. All six
                    // elements are required: a missing one is null, and its getTextContent call
                    // throws NullPointerException, which is reported as a failure.
                    Element code = (Element) docEle.getElementsByTagName("code").item(0);
                    Element code_name = (Element) docEle.getElementsByTagName("code_name").item(0);
                    Element download_url = (Element) docEle.getElementsByTagName("download_url").item(0);
                    Element title = (Element) docEle.getElementsByTagName("title").item(0);
                    Element upgrade_content = (Element) docEle.getElementsByTagName("upgrade_content").item(0);
                    Element force = (Element) docEle.getElementsByTagName("force").item(0);
                    bundle = new Bundle();
                    // parseInt does not trim, so text such as " 12 " or an empty element throws
                    // NumberFormatException and ends in the failure toast.
                    versionCode = Integer.parseInt(code.getTextContent());
                    bundle.putInt("force", Integer.parseInt(force.getTextContent()));
                    bundle.putInt("version", versionCode);
                    bundle.putString("versionName", code_name.getTextContent());
                    bundle.putString("url", download_url.getTextContent());
                    bundle.putString("title", title.getTextContent());
                    bundle.putString("content", upgrade_content.getTextContent());
                }
                // Example: with installed versionCode 7, a remote code of 8 opens the prompt,
                // while a code of 7 is not newer and leads to "already latest" when isHit is set.
                // A null mContext also takes the else branch.
                if (bundle != null && mContext != null && versionCode > getVerCode(mContext))
                {
                    // 通知
                    Intent mIntent = new Intent(mContext, Act_APP4Grade.class);
                    mIntent.putExtra("bundle", bundle);
                    // mContext need not be an Activity, and starting an activity from a
                    // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mIntent);
                }
                else
                {
                    if (isHit)
                    {
                        ProjectUtil.showTextToast(mContext, "当前已是最新版本");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (isHit)
                {
                    ProjectUtil.showTextToast(mContext, "版本更新检测失败");
                }
            }
            finally
            {
                // Runs on every exit from the try, including parse failures, so the file stream is
                // closed once it has been opened.
                if (fileStream != null)
                    try
                    {
                        fileStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
            }
        }
    }
}
