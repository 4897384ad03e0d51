package com.garlerel.employee.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Miscellaneous helpers shared by the screens: toasts, input checks, number formatting and the
 * first-start copy of the bundled database.
 */
public class ProjectUtil {

    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
    // 大陆手机号：1开头，第二位3-9，共11位
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    // 15位全数字，或17位数字加一位数字/X
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    // 昵称、专业中要去掉的特殊字符
    private static final String SPECIAL_CHARS = "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘’；：“”。，、？\\\\\"]";

    public static void showTextToast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    public static void showTextToast(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the text holds at least one Chinese character.
     */
    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    public static boolean isPhoneNum(String str) {
        return str != null && PHONE.matcher(str).matches();
    }

    public static boolean isIdCard(String str) {
        return str != null && ID_CARD.matcher(str.trim()).matches();
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Removes special characters, keeping letters, digits and Chinese text.
     */
    public static String StringFilter(String str) {
        return str.replaceAll(SPECIAL_CHARS, "").trim();
    }

    /**
     * Copies assets/dbName to the app's database path, creating the databases folder first.
     */
    public static void copyDataBase(Context ctx, String dbName) {
        File dbFile = ctx.getDatabasePath(dbName);
        File dir = dbFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = ctx.getAssets().open(dbName);
            out = new FileOutputStream(dbFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            dbFile.delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The folder for photos taken or cropped by the app; null when it cannot be made.
     */
    public static File getPhotoDir(Context ctx) {
        File dir = ctx.getExternalFilesDir("photo");
        if (dir == null) {
            return null;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * Distance between two points given as (latitude, longitude), as text: "850m" or "3.2km".
     */
    public static String gps2m(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        double meters = s * 6378137.0;
        if (meters < 1000) {
            return Math.round(meters) + "m";
        }
        return new BigDecimal(meters / 1000).setScale(1, RoundingMode.HALF_UP).toPlainString() + "km";
    }

    /**
     * One decimal place, e.g. a star score 4.5.
     */
    public static String subBigDecimal(BigDecimal d) {
        return d.setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Money with two decimal places, e.g. 12.50.
     */
    public static String subDouble(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A share URL parameter value encoded as UTF-8; null is sent as the text "null".
     */
    public static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Keeps the first and last four characters and masks the rest with '*'.
     */
    public static String subString4Star(String str) {
        if (str == null || str.length() <= 8) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.substring(0, 4));
        for (int i = 4; i < str.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(str.substring(str.length() - 4));
        return sb.toString();
    }
}
