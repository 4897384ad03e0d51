package com.garlerel.employee.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Date helpers.
 */
public class DateUtil {

    /**
     * The earliest and the latest of the given "yyyy-MM-dd" dates, as {begin, end}.
     */
    public static String[] dateArea(ArrayList<String> dates) {
        ArrayList<String> sorted = new ArrayList<String>(dates);
        Collections.sort(sorted);
        return new String[]{sorted.get(0), sorted.get(sorted.size() - 1)};
    }
}
