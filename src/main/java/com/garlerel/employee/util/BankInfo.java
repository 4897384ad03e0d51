package com.garlerel.employee.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Bank name from a card number's BIN (its first six digits), for the common debit cards.
 */
public class BankInfo {

    private static final Map<String, String> BINS = new HashMap<String, String>();

    static {
        put("工商银行", "622202", "622203", "622208", "621226", "621225", "621288", "621558", "621559", "620058", "955880");
        put("建设银行", "622700", "621700", "436742", "622280", "621284", "622166", "553242");
        put("农业银行", "622848", "622845", "622846", "622849", "622841", "622828");
        put("中国银行", "621661", "621660", "621663", "621785", "621786", "621787", "621788", "621789", "621790", "456351", "601382", "622760");
        put("招商银行", "622588", "622580", "622609", "621483", "621485", "621486", "410062");
        put("交通银行", "622260", "622262", "601428", "405512");
        put("邮政储蓄银行", "621098", "622150", "622151", "622188", "621095", "620062", "621798", "621799", "955100");
        put("浦发银行", "622521", "622522", "622523");
        put("民生银行", "622622", "622615", "415599");
        put("兴业银行", "622908", "622909", "438588");
        put("中信银行", "622690", "622691", "622692", "622696", "622698", "433670");
        put("光大银行", "622660", "622661", "622662", "622663", "622664", "622665", "622666");
        put("平安银行", "622155", "622156", "622157", "622986", "622989", "622298");
        put("华夏银行", "622630", "622631", "622632", "622633");
    }

    private static void put(String name, String... bins) {
        for (String bin : bins) {
            BINS.put(bin, name);
        }
    }

    /**
     * An unknown BIN gives "", so no bank name is shown and the user picks the bank on the
     * deposit bank screen instead.
     */
    public static String getNameOfBank(String cardNumber) {
        if (cardNumber == null || cardNumber.length() < 6) {
            return "";
        }
        String name = BINS.get(cardNumber.substring(0, 6));
        return name != null ? name : "";
    }
}
