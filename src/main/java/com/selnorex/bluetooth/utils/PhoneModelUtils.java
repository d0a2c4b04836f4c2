/*
 * Static checks that identify the device maker, ROM family and ROM version. Some read Build fields
 * directly and others read system properties through SystemPropertiesProxy with "unkonw" as the
 * third argument. Those property checks pass only on a prefix or exact match of the returned text.
 * isMiui treats an empty result, or one equal to that same "unkonw" text, as not MIUI.
 * AppMediaUtil relies on isEMUI, isMiui and isSAMSUNG to pick media actions.
 */
package com.selnorex.bluetooth.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * 手机型号判断
 */
public class PhoneModelUtils {
    public static boolean isOPPO() {
        // The match is exact and case-sensitive, so "oppo" does not pass.
        return Build.MANUFACTURER.equals("OPPO");
    }

    public static boolean isAsus() {
        return (Build.MODEL != null && Build.MODEL.contains("ASUS_"))
                || (Build.DEVICE != null && Build.DEVICE.contains("ASUS_"));
    }

    public static boolean isHuaWei() {
        // Any one of the three tests suffices. The DEVICE test is a case-sensitive substring match
        // for "hw" anywhere in the name.
        return (Build.MODEL != null && Build.MODEL.contains("HUAWEI"))
                || (Build.DEVICE != null && Build.DEVICE.contains("hw"))
                || (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("huawei"));
    }

    public static boolean isColorOS2(Context context) {
        String ver = SystemPropertiesProxy.get(context, "ro.build.version.opporom", "unkonw");

        //oppo手机 版本号v1.2 部分机型版本号大v2.2,暂定高版本为v2
        String brand = Build.BRAND;
        // Brand is compared case-insensitively. The version is lowercased before the prefix test,
        // so "V2.1" passes and "V1.2" does not.
        return ver != null && brand != null && brand.toLowerCase().equalsIgnoreCase("oppo")
                && ver.toLowerCase().startsWith("v2");
    }

    /**
     * 华为 emui
     */
    public static boolean isEMUI(Context context) {
        // ro.build.version.emui EmotionUI_1.0.0   华为低版本
        //ro.build.version.emui EmotionUI_2.3     华为 2.3

        String ver = SystemPropertiesProxy.get(context, "ro.build.version.emui", "unkonw");
        // The bare prefix accepts every version string, such as "EmotionUI_1.0.0" or
        // "EmotionUI_2.3".
        return ver.startsWith("EmotionUI");
    }

    /**
     * 华为EMUI 2.3
     */
    public static boolean isEMUI2(Context context) {
        String ver = SystemPropertiesProxy.get(context, "ro.build.version.emui", "unkonw");
        // Either the property equals EmotionUI_2.3 ignoring case, or the same display-and-brand
        // test as isEMUI2_3 passes.
        return ver.equalsIgnoreCase("EmotionUI_2.3") || (Build.DISPLAY.contains("EMUI2.3") && Huawei.equalsIgnoreCase(Build.BRAND));
    }

    /**
     * It is compared against Build.BRAND ignoring case, so "HUAWEI" also matches.
     */
    private static final String Huawei = "Huawei";

    public static boolean isEMUI2_3() {
        return Build.DISPLAY.contains("EMUI2.3") && Huawei.equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 华为EMUI 3.x
     */
    public static boolean isEMUI3(Context context) {
        String ver = SystemPropertiesProxy.get(context, "ro.build.version.emui", "unkonw");

        // The prefix matches both "EmotionUI_3.0" and "EmotionUI_3.1".
        return ver.startsWith("EmotionUI_3");
    }

    /**
     * 华为EMUI 3.1
     */
    public static boolean isEMUI3_1(Context context) {
        String ver = SystemPropertiesProxy.get(context, "ro.build.version.emui", "unkonw");
        // Only the exact text passes, so "EmotionUI_3.1.1" returns false.
        return ver.equalsIgnoreCase("EmotionUI_3.1");
    }


    /**
     * 华为EMUI 4.x
     */
    public static boolean isEMUI4x(Context context) {
        String ver = SystemPropertiesProxy.get(context, "ro.build.version.emui", "unkonw");
        return ver.startsWith("EmotionUI_4");
    }

    /**
     * 华为mate8
     */
    public static boolean isHUAWEI_mate_8(Context context) {
        String ver = SystemPropertiesProxy.get(context, "ro.config.marketing_name", "unkonw");
        // The marketing-name property must equal the text exactly, ignoring case.
        return ver.equalsIgnoreCase("HUAWEI Mate 8");
    }

    /**
     * 魅族 Flyme OS 4.5
     */
    public static boolean isMeiZu4_5_plus() {
        String display = Build.DISPLAY;
        // This is a prefix test, so "Flyme OS 4.5.1" passes and "Flyme OS 4.6" does not.
        return display != null ? display.startsWith("Flyme OS 4.5") : false;
    }

    public static boolean isMeiZu() {
        String display = Build.DISPLAY;
        return display != null && display.startsWith("Flyme OS");
    }


    public static boolean isSAMSUNG() {
        String brand = Build.BRAND;
        // The match is a case-sensitive substring test, so a brand of "Samsung" does not pass.
        return brand != null && brand.contains("samsung");
    }

    /**
     * 魅族 5.x版本的最新的特别版
     */
    public static boolean isFlyme5XNewSpring() {
        String display = Build.DISPLAY;
        // The test is > 0 rather than >= 0, so the text must appear after at least one character.
        // A display string starting with it returns false.
        return display.indexOf("5.6.2.1 beta 新春特别版") > 0;
    }


    /**
     * 是否是魅族 手机 flyme 4.x版本。
     */
    public static boolean isFlyme4X() {
        String display = Build.DISPLAY;
        return display.matches("Flyme OS 4.\\d{1,2}.\\d{1,2}.*");
    }

    public static boolean isMiui(Context context) {
        // ro.miui.ui.version.name
        if ((Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("MIUI"))) {
            // A display string containing MIUI in any case is enough, and the property is not
            // read.
            return true;
        } else {
            String ver = SystemPropertiesProxy.get(context, "ro.miui.ui.version.name", "unkonw");
            return !(TextUtils.isEmpty(ver) || ver.equalsIgnoreCase("unkonw"));
        }
    }

    /**
     * 品牌为xiaomi
     */
    public static boolean isXiaoMi() {
        // Calling equalsIgnoreCase on the literal keeps this false rather than throwing when BRAND
        // is null.
        return "xiaomi".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * 小米 miui v5
     */
    public static boolean isMiuiV5(Context context) {
        String ver = SystemPropertiesProxy.get(context, "ro.miui.ui.version.name", "unkonw");
        // The V5, V6, V7 and V8 checks each need an exact name ignoring case, so "V10" passes none
        // of them.
        return ver.equalsIgnoreCase("V5");
    }

    /**
     * 小米 miui v7
     */
    public static boolean isMiuiV7(Context context) {
        String ver = SystemPropertiesProxy.get(context, "ro.miui.ui.version.name", "unkonw");
        return ver.equalsIgnoreCase("V7");
    }

    /**
     * 小米 miui v8
     */
    public static boolean isMiuiV8(Context context) {
        String ver = SystemPropertiesProxy.get(context, "ro.miui.ui.version.name", "unkonw");
        return ver.equalsIgnoreCase("V8");
    }

    /**
     * 小米 miui v6
     */
    public static boolean isMiuiV6(Context context) {
        String ver = SystemPropertiesProxy.get(context, "ro.miui.ui.version.name", "unkonw");
        return ver.equalsIgnoreCase("V6");
    }


    /**
     * 奇酷
     */
    public static boolean isQIKU() {
        // The match is exact and case-sensitive on "QiKU".
        return "QiKU".equals(Build.BRAND);
    }

    /**
     * vivo
     */
    public static boolean isViVo() {
        // The prefix test is case-sensitive, so a model starting "VIVO" returns false.
        return Build.MODEL != null && Build.MODEL.startsWith("vivo");
    }


    /**
     * LG
     */
    public static boolean isLG() {
        // The brand must be "lge" ignoring case.
        return "lge".equalsIgnoreCase(Build.BRAND);
    }


}
