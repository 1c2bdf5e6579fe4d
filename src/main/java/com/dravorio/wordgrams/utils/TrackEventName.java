/*
 * Groups the string values used for tracking events, level steps, bonus kinds and submitted player
 * data ids. The fields are public static but not final, so any code can reassign a value and every
 * later reader sees the change.
 */
package com.dravorio.wordgrams.utils;

/// 统计 Event 名
public class TrackEventName {
    public static String EVENTNAME_REGISTER = "register";
    public static String EVENTNAME_LOGIN = "login";
    public static String EVENTNAME_LOGOUT = "logout";
    public static String EVENTNAME_PURCHASE = "purchase";
    public static String EVENTNAME_BEFORE_PURCHASE = "before_purchase";

    public static String EVENTNAME_LEVEL = "level";

    public static String EVENTNAME_BUY = "buy";
    public static String EVENTNAME_CONSUME = "consume";
    public static String EVENTNAME_GET = "get";
    public static String EVENTNAME_CUSTOME = "custome";
    public static String EVENTNAME_LEVELUP = "levelup";
    public static String EVENTNAME_SELECT_SERVER = "select_server";
    public static String EVENTNAME_USE = "use";
    public static String EVENTNAME_BONUS = "bonus";

    /**
     * LEVELSTEP values form their own set, separate from the event names.
     */
    public static String LEVELSTEP_FAIL = "fail";
    public static String LEVELSTEP_BEGIN = "begin";
    public static String LEVELSTEP_COMPLETE = "complete";
    public static String LEVELSTEP_START = "start";
    public static String LEVELSTEP_FINISH = "finish";

    public static String EVENTNAME_FINISHTUTORIAL = "finishtutorial";
    public static String EVENTNAME_WORD_HINT = "word_hint";
    public static String EVENTNAME_WORD_SUCCESS = "word_success";

    /**
     * Bonus kinds are plain lowercase words like the event names.
     */
    public static String BONUS_COIN = "coin";
    public static String BONUS_ITEM = "item";

    /**
     * SUBMITEID values use underscores between words, unlike EVENTNAME_LEVELUP, so level_up and
     * levelup are different strings.
     */
    public static String SUBMITEID_CREATEROLE = "create_role";
    public static String SUBMITEID_LEVELUP = "level_up";
    public static String SUBMITEID_ENTERSERVER = "enter_server";
    public static String SUBMITEID_EXIT_GAME = "exit_game";
}
