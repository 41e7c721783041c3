/*
 * Process-wide flags held in mutable static fields. Each new process starts from these initial
 * values.
 */
package com.gallavik;

/**
 * 进程内的全局开关
 */
public class Constants {
    public static boolean PREF_CAN_SHOW_AD = true; // ym广告总开关
    public static boolean PREF_IS_GOTO_GAME = false; // 是否已拉起游戏
    public static boolean PREF_IS_LOGIN_END = false; // 登录是否结束
}
