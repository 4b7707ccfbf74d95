/*
 * Shared integer codes for commands, SDK types, statistics events and update modes, plus one
 * market URI prefix; fields in an interface are implicitly public static final. In the code shown
 * only MARKET_URI is read, in U3dRateApp.
 */
package com.solberen.android;

public interface SystemConstant {

    /**
     * Command and event codes; each name fixes one number, and callers compare against these
     * values rather than literals.
     */
    public static final int CMD_CONFIRM_EXIT = 10001;
    public static final int CMD_FACEBOOK_SHARE_SUCCESS = 10002;
    public static final int GAME_CENTER_ACHIEVEMENT_UNLOCK = 22001;
    public static final int GAME_CENTER_LEADERBOARD_SUBMIT_SCORE = 22002;
    public static final int GAME_CENTER_ACHIEVEMENTS = 23001;
    public static final int GAME_CENTER_LEADERBOARDS = 23002;
    public static final int SDK_INVOKE_LOGIN_FAIL = 9999;
    public static final int SDK_RESTART_GAME = 30001;

    public static final int FACEBOOK_SHARE = 240001;

    /**
     * Integer ids whose names match the int sdkType that U3dInitSDK and U3dInvokeSDKMethod accept.
     */
    public static final int SDK_TYPE_DEFAULT = 0;
    public static final int SDK_TYPE_R2GAME = 101;
    public static final int SDK_TYPE_FACEBOOK = 102;
    public static final int SDK_TYPE_QUICKGAME = 105;
    public static final int SDK_TYPE_GAME_CENTER = 106;
    public static final int SDK_TYPE_MXWQQ = 214;
    public static final int SDK_TYPE_MXWWX = 215;
    public static final int SDK_TYPE_PC = 9;

    public static final int SDK_TYPE_BENJIE = 1000;
    public static final int GAME_CLOSE_SPLASH = 55555;

    /**
     * Event codes whose names suggest use as the int type of U3dStat.
     */
    public static final int SDK_TYPE_STAT_LOGIN_SERVER = 20001;
    public static final int SDK_TYPE_STAT_CREATE_ROLE = 20002;
    public static final int SDK_TYPE_STAT_ROLE_LEVELUP = 20003;

    public static final int SDK_TYPE_STAT_FINISH_TURORIAL = 20006;
    public static final int SDK_TYPE_STAT_EXIT_GAME = 20007;

    /**
     * Version update modes, 0 for manual and 1 for forced.
     */
    public static final int VERSION_UPDATE_MANUAL = 0;//手动更新
    public static final int VERSION_UPDATE_FORCE = 1;//强制更新

    public static final String MARKET_URI = "market://search?q=pname:";

    public static final int SDK_TYPE_MOFANG_WEB_PAY = 40001;
    public static final int SDK_TYPE_MOFANG_SHARE = 10201;

}
