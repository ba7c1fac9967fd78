/*
 * Maps string resource names to their integer ids as public static final constants. Most are
 * initialized inline, so they are compile-time constants that the Java compiler copies into any
 * code that reads them. The six date-picker ids are blank finals set in the static block, so they
 * are not constant expressions. Code that reads them loads them from this class at run time, which
 * also triggers the class's initialization.
 */
package ru.raltenor.widget;

/**
 * Declared final and holds only static fields; since no constructor is declared, the compiler
 * supplies a public no-argument one.
 */
public final class StringIds {

    public static final int abc_action_bar_home_description = 2131820558;
    public static final int abc_action_bar_up_description = 2131820559;
    public static final int abc_action_menu_overflow_description = 2131820560;
    public static final int abc_action_mode_done = 2131820561;
    public static final int abc_activity_chooser_view_see_all = 2131820562;
    public static final int abc_activitychooserview_choose_application = 2131820563;
    public static final int abc_capital_off = 2131820564;
    public static final int abc_capital_on = 2131820565;
    public static final int abc_search_hint = 2131820576;
    public static final int abc_searchview_description_clear = 2131820577;
    public static final int abc_searchview_description_query = 2131820578;
    public static final int abc_searchview_description_search = 2131820579;
    public static final int abc_searchview_description_submit = 2131820580;
    public static final int abc_searchview_description_voice = 2131820581;
    public static final int abc_shareactionprovider_share_with = 2131820582;
    public static final int abc_shareactionprovider_share_with_application = 2131820583;
    public static final int abc_toolbar_collapse_description = 2131820584;
    public static final int app_name = 2131820630;
    /**
     * Blank final: each of these six must be assigned exactly once in the static block below, or
     * the class does not compile.
     */
    public static final int date_picker_decrement_day_button;
    public static final int date_picker_decrement_month_button;
    public static final int date_picker_decrement_year_button;
    public static final int date_picker_increment_day_button;
    public static final int date_picker_increment_month_button;
    public static final int date_picker_increment_year_button;
    public static final int km = 2131821196;
    public static final int m = 2131821341;
    public static final int search_menu_title = 2131822152;
    public static final int status_bar_notification_info_overflow = 2131822312;

    static {
        // The six date-picker ids run consecutively from 2131820826 to 2131820831.
        date_picker_decrement_day_button = 2131820826;
        date_picker_decrement_month_button = 2131820827;
        date_picker_decrement_year_button = 2131820828;
        date_picker_increment_day_button = 2131820829;
        date_picker_increment_month_button = 2131820830;
        date_picker_increment_year_button = 2131820831;
    }
}
