package com.dordazo.classroom.utill;

import com.dordazo.webserviceConstant.AppResources;

/**
 * Base URLs of the classroom and calendar web services, and which discussion screen is open, so
 * that a pushed message for it refreshes that screen instead of raising a notification.
 */
public class Constants {

    /**
     * Not final, like the other BASE_URL constants, so code can point it elsewhere at run time.
     */
    public static String BASE_URL = AppResources.CK_BASE_SERVER_URL;
    /**
     * Calendar, attendance and exam endpoints.
     */
    public static String BASE_URL_CALENDER = AppResources.CK_BASE_SERVER_URL;

    /**
     * class_id of the class whose discussion list is showing; "0" when none is.
     */
    public static String CHECK_DISCUSSION_CLASS = "0";
    /**
     * True while a discussion's comments are open; CHECK_CHAT_CLASS then holds that discussion's
     * id.
     */
    public static boolean CHECK_CHAT_OPEN = false;
    public static String CHECK_CHAT_CLASS = "0";
}
