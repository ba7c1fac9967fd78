/*
 * Holds 901 named int constants, each used as a distinct identifier, with no methods, no mutable
 * state and no required call order. Values start at 0x7f090000 and rise by exactly one per
 * constant in declaration order. Names are declared in plain character-code order, so the constant
 * at zero-based position n holds 0x7f090000 + n. Every field is a static final int set from a
 * literal, which makes it a compile-time constant. Java copies its value into each class that
 * reads it, so callers compiled against an older value keep that value until they are recompiled.
 */
package ru.raltenor.schoolmeals;

/** Generated resource ids. */
public final class ResourceIds {

    /**
     * First constant, position 0, so it holds the base value itself: 0x7f090000 is 2130706432 +
     * 589824 = 2131296256 in decimal. Upper-case names come before every lower-case name because
     * capital letters have lower character codes, so the eighteen all-capital names fill positions
     * 0 through 17.
     */
    public static final int ALT = 0x7f090000;

    public static final int ANY = 0x7f090001;

    public static final int BOTTOM_END = 0x7f090002;

    public static final int BOTTOM_START = 0x7f090003;

    public static final int CTRL = 0x7f090004;

    /**
     * Position 5 in the table, so 0x7f090000 + 5 gives the 0x7f090005 shown here. Its neighbours
     * sit one below and one above, following the per-position rule that holds across the whole
     * table.
     */
    public static final int EUR = 0x7f090005;

    public static final int FUNCTION = 0x7f090006;

    public static final int META = 0x7f090007;

    public static final int NO_DEBUG = 0x7f090008;

    public static final int RUR = 0x7f090009;

    public static final int SHIFT = 0x7f09000a;

    public static final int SHOW_ALL = 0x7f09000b;

    public static final int SHOW_PATH = 0x7f09000c;

    public static final int SHOW_PROGRESS = 0x7f09000d;

    public static final int SYM = 0x7f09000e;

    public static final int TOP_END = 0x7f09000f;

    public static final int TOP_START = 0x7f090010;

    /**
     * Last of the eighteen upper-case names, position 17, which is 0x11 in hex. The lower-case run
     * starts right after it at 0x12, with no gap between the two groups.
     */
    public static final int USD = 0x7f090011;

    /**
     * First lower-case name, position 18 (0x12), so its value is 2131296256 + 18 = 2131296274.
     * From here to the end the order follows lower-case character codes, with digits and
     * underscores sorting by their own codes.
     */
    public static final int accelerate = 0x7f090012;

    public static final int accessibility_action_clickable_span = 0x7f090013;

    public static final int accessibility_custom_action_0 = 0x7f090014;

    public static final int accessibility_custom_action_1 = 0x7f090015;

    /**
     * Sorting is by character, not by number, so the suffix "10" follows "1" and comes before "2".
     * The ten names ending in 10 through 19 sit between the names ending in 1 and in 2, at 0x16
     * through 0x1f.
     */
    public static final int accessibility_custom_action_10 = 0x7f090016;

    public static final int accessibility_custom_action_11 = 0x7f090017;

    public static final int accessibility_custom_action_12 = 0x7f090018;

    public static final int accessibility_custom_action_13 = 0x7f090019;

    public static final int accessibility_custom_action_14 = 0x7f09001a;

    public static final int accessibility_custom_action_15 = 0x7f09001b;

    public static final int accessibility_custom_action_16 = 0x7f09001c;

    public static final int accessibility_custom_action_17 = 0x7f09001d;

    public static final int accessibility_custom_action_18 = 0x7f09001e;

    public static final int accessibility_custom_action_19 = 0x7f09001f;

    /**
     * Because of the character order, suffix 2 lands at 0x20 (position 32), after the twelve names
     * ending in 0, 1 and 10 through 19. A loop that adds an index to the value for suffix 0 to
     * reach suffix k gives the wrong constant for any k above 1.
     */
    public static final int accessibility_custom_action_2 = 0x7f090020;

    public static final int accessibility_custom_action_20 = 0x7f090021;

    public static final int accessibility_custom_action_21 = 0x7f090022;

    public static final int accessibility_custom_action_22 = 0x7f090023;

    public static final int accessibility_custom_action_23 = 0x7f090024;

    public static final int accessibility_custom_action_24 = 0x7f090025;

    public static final int accessibility_custom_action_25 = 0x7f090026;

    public static final int accessibility_custom_action_26 = 0x7f090027;

    public static final int accessibility_custom_action_27 = 0x7f090028;

    public static final int accessibility_custom_action_28 = 0x7f090029;

    public static final int accessibility_custom_action_29 = 0x7f09002a;

    public static final int accessibility_custom_action_3 = 0x7f09002b;

    public static final int accessibility_custom_action_30 = 0x7f09002c;

    public static final int accessibility_custom_action_31 = 0x7f09002d;

    public static final int accessibility_custom_action_4 = 0x7f09002e;

    public static final int accessibility_custom_action_5 = 0x7f09002f;

    public static final int accessibility_custom_action_6 = 0x7f090030;

    public static final int accessibility_custom_action_7 = 0x7f090031;

    public static final int accessibility_custom_action_8 = 0x7f090032;

    public static final int accessibility_custom_action_9 = 0x7f090033;

    /**
     * The digit 0 (code 0x30) sorts before the underscore (0x5f), so this name precedes every name
     * that starts with the same letters followed by an underscore. Names that continue with a
     * letter, such as the one ending in "s", come after the underscore group because letters have
     * higher codes than 0x5f.
     */
    public static final int action0 = 0x7f090034;

    public static final int action_bar = 0x7f090035;

    public static final int action_bar_activity_content = 0x7f090036;

    public static final int action_bar_container = 0x7f090037;

    public static final int action_bar_root = 0x7f090038;

    public static final int action_bar_spinner = 0x7f090039;

    public static final int action_bar_subtitle = 0x7f09003a;

    public static final int action_bar_title = 0x7f09003b;

    public static final int action_container = 0x7f09003c;

    public static final int action_context_bar = 0x7f09003d;

    public static final int action_divider = 0x7f09003e;

    public static final int action_image = 0x7f09003f;

    public static final int action_menu_divider = 0x7f090040;

    public static final int action_menu_presenter = 0x7f090041;

    public static final int action_mode_bar = 0x7f090042;

    public static final int action_mode_bar_stub = 0x7f090043;

    public static final int action_mode_close_button = 0x7f090044;

    public static final int action_text = 0x7f090045;

    /**
     * Falls after every name that continues the same prefix with an underscore, since the letter s
     * has a higher code than the underscore. Its value is 0x7f090046, which is position 70.
     */
    public static final int actions = 0x7f090046;

    public static final int actions_width = 0x7f090047;

    public static final int activity_chooser_view_content = 0x7f090048;

    public static final int add = 0x7f090049;

    public static final int additionalEducation = 0x7f09004a;

    public static final int adjust_height = 0x7f09004b;

    public static final int adjust_width = 0x7f09004c;

    public static final int alertTitle = 0x7f09004d;

    public static final int aligned = 0x7f09004e;

    public static final int all = 0x7f09004f;

    public static final int always = 0x7f090050;

    public static final int amount = 0x7f090051;

    public static final int amount_description = 0x7f090052;

    public static final int amount_underline = 0x7f090053;

    public static final int ampm_hitspace = 0x7f090054;

    public static final int ampm_hitspace_end = 0x7f090055;

    public static final int ampm_label = 0x7f090056;

    public static final int ampm_label_end = 0x7f090057;

    public static final int animateToEnd = 0x7f090058;

    public static final int animateToStart = 0x7f090059;

    public static final int animator = 0x7f09005a;

    public static final int animator_end = 0x7f09005b;

    public static final int appBar = 0x7f09005c;

    public static final int appBarLayout = 0x7f09005d;

    public static final int apply_button = 0x7f09005e;

    public static final int asConfigured = 0x7f09005f;

    public static final int async = 0x7f090060;

    public static final int auto = 0x7f090061;

    public static final int autoComplete = 0x7f090062;

    public static final int autoCompleteToEnd = 0x7f090063;

    public static final int autoCompleteToStart = 0x7f090064;

    public static final int avatar = 0x7f090065;

    public static final int balance_title = 0x7f090066;

    public static final int barrier = 0x7f090067;

    public static final int baseline = 0x7f090068;

    public static final int beginOnFirstDraw = 0x7f090069;

    public static final int beginning = 0x7f09006a;

    public static final int blocking = 0x7f09006b;

    public static final int body = 0x7f09006c;

    public static final int both = 0x7f09006d;

    public static final int bottom = 0x7f09006e;

    public static final int bottomNav = 0x7f09006f;

    public static final int bounce = 0x7f090070;

    public static final int btDone = 0x7f090071;

    public static final int btExit = 0x7f090072;

    public static final int btLogin = 0x7f090073;

    public static final int bt_agree = 0x7f090074;

    public static final int bt_cancel = 0x7f090075;

    public static final int bt_close = 0x7f090076;

    public static final int bt_emptyReplay = 0x7f090077;

    public static final int bt_geoPointFindMe = 0x7f090078;

    public static final int bt_geoPointZoomIn = 0x7f090079;

    public static final int bt_geoPointZoomOut = 0x7f09007a;

    public static final int bt_ok = 0x7f09007b;

    public static final int bt_showInTheMap = 0x7f09007c;

    public static final int bt_showRoute = 0x7f09007d;

    /**
     * The name is used exactly as written. References must match its spelling character for
     * character, or compilation fails for lack of a symbol.
     */
    public static final int bt_succces = 0x7f09007e;

    public static final int bt_toggle = 0x7f09007f;

    public static final int btnFb = 0x7f090080;

    public static final int btnRules = 0x7f090081;

    public static final int btnTwitter = 0x7f090082;

    public static final int btnVk = 0x7f090083;

    public static final int buttonPanel = 0x7f090084;

    public static final int button_check_update = 0x7f090085;

    public static final int button_ok = 0x7f090086;

    public static final int button_update = 0x7f090087;

    public static final int calendar_view = 0x7f090088;

    public static final int cancel = 0x7f090089;

    public static final int cancel_action = 0x7f09008a;

    public static final int cancel_button = 0x7f09008b;

    public static final int card_data = 0x7f09008c;

    public static final int card_expiration = 0x7f09008d;

    public static final int card_expiration_divider = 0x7f09008e;

    public static final int card_number = 0x7f09008f;

    public static final int cbMySavedCards = 0x7f090090;

    public static final int cbNewCard = 0x7f090091;

    public static final int cbSaveCard = 0x7f090092;

    /**
     * Sorted after names such as the one ending in "SaveCard" because the underscore (0x5f) is
     * above capital S (0x53). Sorted before the name ending in "later" because capital M (0x4d) is
     * below lower-case l.
     */
    public static final int cb_MenuCheckBox = 0x7f090093;

    public static final int cb_later = 0x7f090094;

    public static final int center = 0x7f090095;

    public static final int center_horizontal = 0x7f090096;

    public static final int center_vertical = 0x7f090097;

    public static final int center_view = 0x7f090098;

    public static final int center_view_end = 0x7f090099;

    /**
     * Differs from the next constant only in the case of one letter. Java identifiers are
     * case-sensitive, so the two are separate fields with separate values, 0x9a here and 0x9b
     * there. Picking the wrong one still compiles and quietly yields the other identifier.
     */
    public static final int cet_TextFilter = 0x7f09009a;

    /**
     * Comes one position after its capitalised twin because lower-case t (0x74) sorts above
     * capital T (0x54). Its value is exactly one larger, 0x7f09009b against 0x7f09009a.
     */
    public static final int cet_textFilter = 0x7f09009b;

    public static final int chain = 0x7f09009c;

    public static final int chains = 0x7f09009d;

    public static final int changeLogin = 0x7f09009e;

    public static final int changeNickname = 0x7f09009f;

    public static final int changePassword = 0x7f0900a0;

    public static final int changePhoto = 0x7f0900a1;

    public static final int check = 0x7f0900a2;

    public static final int checkbox = 0x7f0900a3;

    public static final int checked = 0x7f0900a4;

    public static final int chip = 0x7f0900a5;

    public static final int chip1 = 0x7f0900a6;

    public static final int chip2 = 0x7f0900a7;

    public static final int chip3 = 0x7f0900a8;

    public static final int chip_group = 0x7f0900a9;

    public static final int chronometer = 0x7f0900aa;

    public static final int classNumber = 0x7f0900ab;

    public static final int clear_text = 0x7f0900ac;

    public static final int clip_horizontal = 0x7f0900ad;

    public static final int clip_vertical = 0x7f0900ae;

    public static final int close = 0x7f0900af;

    public static final int collapseActionView = 0x7f0900b0;

    public static final int commission = 0x7f0900b1;

    public static final int confirm = 0x7f0900b2;

    public static final int confirmButton = 0x7f0900b3;

    public static final int confirm_button = 0x7f0900b4;

    public static final int confirm_group = 0x7f0900b5;

    public static final int confirm_progress = 0x7f0900b6;

    public static final int confirmation_block = 0x7f0900b7;

    public static final int confirmation_description = 0x7f0900b8;

    public static final int container = 0x7f0900b9;

    public static final int content = 0x7f0900ba;

    public static final int contentPanel = 0x7f0900bb;

    public static final int coordinator = 0x7f0900bc;

    public static final int cos = 0x7f0900bd;

    public static final int cp_imagePagerIndicator = 0x7f0900be;

    public static final int cpb_progress = 0x7f0900bf;

    public static final int credit_card_widget = 0x7f0900c0;

    public static final int custom = 0x7f0900c1;

    public static final int customPanel = 0x7f0900c2;

    public static final int cut = 0x7f0900c3;

    public static final int cvv = 0x7f0900c4;

    public static final int dark = 0x7f0900c5;

    public static final int dateEnd = 0x7f0900c6;

    public static final int datePicker = 0x7f0900c7;

    public static final int datePickerCustom = 0x7f0900c8;

    public static final int dateStart = 0x7f0900c9;

    public static final int dateView = 0x7f0900ca;

    public static final int date_picker_actions = 0x7f0900cb;

    public static final int date_picker_day = 0x7f0900cc;

    public static final int date_picker_day_end = 0x7f0900cd;

    public static final int date_picker_header = 0x7f0900ce;

    public static final int date_picker_month = 0x7f0900cf;

    public static final int date_picker_month_and_day = 0x7f0900d0;

    public static final int date_picker_month_and_day_end = 0x7f0900d1;

    public static final int date_picker_month_end = 0x7f0900d2;

    public static final int date_picker_year = 0x7f0900d3;

    public static final int date_picker_year_end = 0x7f0900d4;

    public static final int day = 0x7f0900d5;

    public static final int day_picker_selected_date_layout = 0x7f0900d6;

    public static final int day_picker_selected_date_layout_end = 0x7f0900d7;

    public static final int decelerate = 0x7f0900d8;

    public static final int decelerateAndComplete = 0x7f0900d9;

    public static final int decor_content_parent = 0x7f0900da;

    public static final int decrement = 0x7f0900db;

    public static final int default_activity_button = 0x7f0900dc;

    public static final int delete = 0x7f0900dd;

    public static final int delimeter_perechenUslug = 0x7f0900de;

    public static final int delimeter_place = 0x7f0900df;

    public static final int delimeter_workTime = 0x7f0900e0;

    public static final int delimiter = 0x7f0900e1;

    public static final int delimiter_discountInstruction = 0x7f0900e2;

    public static final int delimiter_images = 0x7f0900e3;

    public static final int delimiter_rates = 0x7f0900e4;

    public static final int deltaRelative = 0x7f0900e5;

    public static final int description_group = 0x7f0900e6;

    public static final int description_title = 0x7f0900e7;

    public static final int description_value = 0x7f0900e8;

    public static final int design_bottom_sheet = 0x7f0900e9;

    public static final int design_menu_item_action_area = 0x7f0900ea;

    public static final int design_menu_item_action_area_stub = 0x7f0900eb;

    public static final int design_menu_item_text = 0x7f0900ec;

    public static final int design_navigation_view = 0x7f0900ed;

    public static final int dialog = 0x7f0900ee;

    public static final int dialog_button = 0x7f0900ef;

    public static final int dimensions = 0x7f0900f0;

    public static final int direct = 0x7f0900f1;

    public static final int disableHome = 0x7f0900f2;

    public static final int disablePostScroll = 0x7f0900f3;

    public static final int disableScroll = 0x7f0900f4;

    public static final int divider = 0x7f0900f5;

    public static final int divider2 = 0x7f0900f6;

    public static final int dividerMain = 0x7f0900f7;

    public static final int dividerTop = 0x7f0900f8;

    public static final int done_background = 0x7f0900f9;

    public static final int dp_dateFrom = 0x7f0900fa;

    public static final int dp_dateTo = 0x7f0900fb;

    public static final int dragDown = 0x7f0900fc;

    public static final int dragEnd = 0x7f0900fd;

    public static final int dragLeft = 0x7f0900fe;

    public static final int dragRight = 0x7f0900ff;

    /**
     * Position 256 is the first whose low 16 bits pass 0xff. 0x7f0900ff + 1 carries into
     * 0x7f090100, decimal 2131296256 + 256 = 2131296512. Only the low 16 bits vary across the
     * whole table, from 0x0000 to 0x0384, so (id >>> 16) is 0x7f09 for every constant here and (id
     * & 0xFFFF) is the position.
     */
    public static final int dragStart = 0x7f090100;

    public static final int dragUp = 0x7f090101;

    public static final int drawer = 0x7f090102;

    public static final int drawer_layout = 0x7f090103;

    public static final int dropdown_menu = 0x7f090104;

    public static final int easeIn = 0x7f090105;

    public static final int easeInOut = 0x7f090106;

    public static final int easeOut = 0x7f090107;

    public static final int edge = 0x7f090108;

    public static final int editText_filter = 0x7f090109;

    public static final int edit_query = 0x7f09010a;

    public static final int educCheckText = 0x7f09010b;

    public static final int emitent_title = 0x7f09010c;

    public static final int empty = 0x7f09010d;

    public static final int end = 0x7f09010e;

    public static final int end_date_group = 0x7f09010f;

    public static final int end_padder = 0x7f090110;

    public static final int enterAlways = 0x7f090111;

    public static final int enterAlwaysCollapsed = 0x7f090112;

    public static final int error_text_view = 0x7f090113;

    public static final int etLogin = 0x7f090114;

    public static final int etPassword = 0x7f090115;

    public static final int et_edit = 0x7f090116;

    public static final int ex_delimiter_banknotes = 0x7f090117;

    public static final int ex_fl_banknotesBlock = 0x7f090118;

    public static final int ex_fl_workTime = 0x7f090119;

    public static final int ex_ll_banknotes = 0x7f09011a;

    public static final int ex_ll_banknotesBlock = 0x7f09011b;

    public static final int exitUntilCollapsed = 0x7f09011c;

    public static final int expand_activities_button = 0x7f09011d;

    public static final int expanded_menu = 0x7f09011e;

    public static final int fade = 0x7f09011f;

    public static final int fill = 0x7f090120;

    public static final int fill_horizontal = 0x7f090121;

    public static final int fill_vertical = 0x7f090122;

    public static final int filled = 0x7f090123;

    public static final int fio = 0x7f090124;

    public static final int first = 0x7f090125;

    public static final int firstIfFilteredOnlyOne = 0x7f090126;

    public static final int firstInternet = 0x7f090127;

    public static final int firstInternetIfHas = 0x7f090128;

    public static final int firstLoginHint = 0x7f090129;

    public static final int fitToContents = 0x7f09012a;

    public static final int fixed = 0x7f09012b;

    public static final int flContent = 0x7f09012c;

    public static final int flLists = 0x7f09012d;

    public static final int flNavContent = 0x7f09012e;

    public static final int fl_container = 0x7f09012f;

    public static final int fl_content = 0x7f090130;

    public static final int fl_detailMap = 0x7f090131;

    public static final int fl_detailMapClickArea = 0x7f090132;

    public static final int fl_fragmentContent = 0x7f090133;

    public static final int fl_fragmentRoot = 0x7f090134;

    public static final int fl_leftContent = 0x7f090135;

    public static final int fl_listFragmentContent = 0x7f090136;

    public static final int fl_loadingCategories = 0x7f090137;

    public static final int fl_loadingDiscountDetails = 0x7f090138;

    public static final int fl_loadingDiscounts = 0x7f090139;

    public static final int fl_mainContent = 0x7f09013a;

    public static final int fl_mapFragmentContent = 0x7f09013b;

    public static final int fl_mapLayout = 0x7f09013c;

    public static final int fl_morePoints = 0x7f09013d;

    public static final int fl_pageIndicator = 0x7f09013e;

    public static final int fl_placeholder = 0x7f09013f;

    public static final int fl_root = 0x7f090140;

    public static final int fl_zoomBalloon = 0x7f090141;

    public static final int fling = 0x7f090142;

    public static final int fling_closing = 0x7f090143;

    public static final int fling_opening = 0x7f090144;

    public static final int flip = 0x7f090145;

    public static final int floating = 0x7f090146;

    public static final int foodCheckText = 0x7f090147;

    public static final int forever = 0x7f090148;

    public static final int form1 = 0x7f090149;

    public static final int fragmentBreadCrumbs = 0x7f09014a;

    public static final int fragment_Content = 0x7f09014b;

    public static final int fragment_container_view_tag = 0x7f09014c;

    public static final int front_card = 0x7f09014d;

    public static final int full = 0x7f09014e;

    public static final int ghost_view = 0x7f09014f;

    public static final int ghost_view_holder = 0x7f090150;

    public static final int glide_custom_view_target_tag = 0x7f090151;

    public static final int gone = 0x7f090152;

    public static final int graph = 0x7f090153;

    public static final int graph_wrap = 0x7f090154;

    public static final int group_divider = 0x7f090155;

    public static final int groups = 0x7f090156;

    public static final int grpSavedCards = 0x7f090157;

    public static final int hideable = 0x7f090158;

    public static final int home = 0x7f090159;

    public static final int homeAsUp = 0x7f09015a;

    public static final int honorRequest = 0x7f09015b;

    public static final int hour_space = 0x7f09015c;

    public static final int hour_space_end = 0x7f09015d;

    public static final int hours = 0x7f09015e;

    public static final int hours_end = 0x7f09015f;

    public static final int hybrid = 0x7f090160;

    public static final int ib_changePanelExpandableState = 0x7f090161;

    public static final int ib_fragmentDialogClose = 0x7f090162;

    public static final int icon = 0x7f090163;

    public static final int icon_group = 0x7f090164;

    public static final int icon_only = 0x7f090165;

    public static final int ifRoom = 0x7f090166;

    public static final int ignore = 0x7f090167;

    public static final int ignoreRequest = 0x7f090168;

    public static final int image = 0x7f090169;

    public static final int imageView = 0x7f09016a;

    public static final int incomeCheckText = 0x7f09016b;

    public static final int income_available_title = 0x7f09016c;

    public static final int income_available_value = 0x7f09016d;

    public static final int income_bank = 0x7f09016e;

    public static final int income_card_number = 0x7f09016f;

    public static final int income_data = 0x7f090170;

    public static final int income_label = 0x7f090171;

    public static final int increment = 0x7f090172;

    public static final int info = 0x7f090173;

    public static final int info_divider = 0x7f090174;

    public static final int input_card_expiration = 0x7f090175;

    public static final int input_card_number = 0x7f090176;

    public static final int input_code = 0x7f090177;

    public static final int input_layout = 0x7f090178;

    public static final int invisible = 0x7f090179;

    public static final int italic = 0x7f09017a;

    public static final int item_touch_helper_previous_elevation = 0x7f09017b;

    public static final int ivDelete = 0x7f09017c;

    public static final int ivIcon = 0x7f09017d;

    public static final int iv_MenuIcon = 0x7f09017e;

    public static final int iv_arrow = 0x7f09017f;

    public static final int iv_atmLogo = 0x7f090180;

    public static final int iv_expandedIcon = 0x7f090181;

    public static final int iv_feedback = 0x7f090182;

    public static final int iv_geoPointIndicator = 0x7f090183;

    public static final int iv_geoPointLogo = 0x7f090184;

    public static final int iv_icon = 0x7f090185;

    public static final int iv_image = 0x7f090186;

    public static final int iv_myDiscountIndicator = 0x7f090187;

    public static final int iv_officeLogo = 0x7f090188;

    public static final int iv_progress = 0x7f090189;

    public static final int iv_shadow = 0x7f09018a;

    public static final int iv_status = 0x7f09018b;

    public static final int jumpToEnd = 0x7f09018c;

    public static final int jumpToStart = 0x7f09018d;

    public static final int keyboard_detector = 0x7f09018e;

    public static final int labelCommission = 0x7f09018f;

    public static final int labeled = 0x7f090190;

    public static final int largeLabel = 0x7f090191;

    public static final int layout = 0x7f090192;

    public static final int left = 0x7f090193;

    public static final int light = 0x7f090194;

    public static final int line1 = 0x7f090195;

    public static final int line3 = 0x7f090196;

    public static final int linear = 0x7f090197;

    public static final int linearLayout = 0x7f090198;

    public static final int listMode = 0x7f090199;

    public static final int listView1 = 0x7f09019a;

    public static final int list_item = 0x7f09019b;

    public static final int llMeals = 0x7f09019c;

    public static final int llSavedCards = 0x7f09019d;

    public static final int ll_MenuContent = 0x7f09019e;

    public static final int ll_allPoints = 0x7f09019f;

    public static final int ll_banknotes = 0x7f0901a0;

    public static final int ll_cards = 0x7f0901a1;

    public static final int ll_dialogContent = 0x7f0901a2;

    public static final int ll_discountInstruction = 0x7f0901a3;

    public static final int ll_discountShortInfo = 0x7f0901a4;

    public static final int ll_discountValidity = 0x7f0901a5;

    public static final int ll_emailTitle = 0x7f0901a6;

    public static final int ll_faxTitle = 0x7f0901a7;

    public static final int ll_filter = 0x7f0901a8;

    public static final int ll_fromDate = 0x7f0901a9;

    public static final int ll_geoPointFilter = 0x7f0901aa;

    public static final int ll_geoPointHeader = 0x7f0901ab;

    public static final int ll_imageBlock = 0x7f0901ac;

    public static final int ll_listOfCards = 0x7f0901ad;

    public static final int ll_mainLayout = 0x7f0901ae;

    public static final int ll_menuContent = 0x7f0901af;

    public static final int ll_nearestPoint = 0x7f0901b0;

    public static final int ll_net_dostupnih_obnovleniy = 0x7f0901b1;

    public static final int ll_officeImages = 0x7f0901b2;

    public static final int ll_officePhotosList = 0x7f0901b3;

    public static final int ll_panelExpandable = 0x7f0901b4;

    public static final int ll_perechenUslug = 0x7f0901b5;

    public static final int ll_perechenUslugHeader = 0x7f0901b6;

    public static final int ll_phoneTitle = 0x7f0901b7;

    public static final int ll_place = 0x7f0901b8;

    public static final int ll_progress = 0x7f0901b9;

    public static final int ll_progressPerechenUslug = 0x7f0901ba;

    public static final int ll_progressRates = 0x7f0901bb;

    public static final int ll_rates = 0x7f0901bc;

    public static final int ll_rootLayout = 0x7f0901bd;

    public static final int ll_selectAll = 0x7f0901be;

    public static final int ll_selectedPoint = 0x7f0901bf;

    public static final int ll_services = 0x7f0901c0;

    public static final int ll_site = 0x7f0901c1;

    public static final int ll_statusBlock = 0x7f0901c2;

    public static final int ll_title = 0x7f0901c3;

    public static final int ll_toDate = 0x7f0901c4;

    public static final int ll_workTime = 0x7f0901c5;

    public static final int ll_workTimeBlock = 0x7f0901c6;

    public static final int login = 0x7f0901c7;

    public static final int lv_cardTypes = 0x7f0901c8;

    public static final int lv_companyPoints = 0x7f0901c9;

    public static final int lv_discountsCategory = 0x7f0901ca;

    public static final int lv_geopointsList = 0x7f0901cb;

    public static final int lv_items = 0x7f0901cc;

    public static final int mapWrapperLayout = 0x7f0901cd;

    public static final int masked = 0x7f0901ce;

    public static final int mealAmount = 0x7f0901cf;

    public static final int mealName = 0x7f0901d0;

    public static final int mealTime = 0x7f0901d1;

    public static final int media_actions = 0x7f0901d2;

    public static final int mel_infoExpandable = 0x7f0901d3;

    /**
     * These constants can serve directly as case labels in a switch because they are compile-time
     * constants. No two of them share a value, so a switch that lists any of them as separate
     * cases never hits a duplicate-label compile error.
     */
    public static final int menuCheckpoint = 0x7f0901d4;

    public static final int menuChildAccount = 0x7f0901d5;

    public static final int menuContacts = 0x7f0901d6;

    public static final int menuDiscount = 0x7f0901d7;

    public static final int menuExit = 0x7f0901d8;

    public static final int menuFilter = 0x7f0901d9;

    public static final int menuMap = 0x7f0901da;

    public static final int menuMeal = 0x7f0901db;

    public static final int menuNews = 0x7f0901dc;

    public static final int menuOperHistory = 0x7f0901dd;

    public static final int menuPushHistory = 0x7f0901de;

    public static final int menuSettings = 0x7f0901df;

    public static final int menuStolovoi = 0x7f0901e0;

    public static final int menu_atmRoute = 0x7f0901e1;

    public static final int menu_cancel = 0x7f0901e2;

    public static final int menu_geoPointListMap = 0x7f0901e3;

    public static final int menu_geoPointMap = 0x7f0901e4;

    public static final int menu_geo_point_search = 0x7f0901e5;

    public static final int menu_list = 0x7f0901e6;

    public static final int menu_map = 0x7f0901e7;

    public static final int menu_more = 0x7f0901e8;

    public static final int menu_officeRoute = 0x7f0901e9;

    public static final int menu_ok = 0x7f0901ea;

    public static final int menu_search = 0x7f0901eb;

    public static final int menu_settings = 0x7f0901ec;

    public static final int message = 0x7f0901ed;

    public static final int middle = 0x7f0901ee;

    public static final int mini = 0x7f0901ef;

    public static final int minutes = 0x7f0901f0;

    public static final int minutes_end = 0x7f0901f1;

    public static final int minutes_space = 0x7f0901f2;

    public static final int minutes_space_end = 0x7f0901f3;

    public static final int month = 0x7f0901f4;

    public static final int month_grid = 0x7f0901f5;

    public static final int month_navigation_bar = 0x7f0901f6;

    public static final int month_navigation_fragment_toggle = 0x7f0901f7;

    public static final int month_navigation_next = 0x7f0901f8;

    public static final int month_navigation_previous = 0x7f0901f9;

    public static final int month_text_view = 0x7f0901fa;

    public static final int month_title = 0x7f0901fb;

    public static final int motion_base = 0x7f0901fc;

    public static final int mtrl_calendar_day_selector_frame = 0x7f0901fd;

    public static final int mtrl_calendar_days_of_week = 0x7f0901fe;

    public static final int mtrl_calendar_frame = 0x7f0901ff;

    /**
     * Position 512 (0x200) falls here, giving 2131296256 + 512 = 2131296768 in decimal. Ordering
     * by value matches ordering by name across the table, so comparing two of these ints with <
     * gives the same result as comparing their names.
     */
    public static final int mtrl_calendar_main_pane = 0x7f090200;

    public static final int mtrl_calendar_months = 0x7f090201;

    public static final int mtrl_calendar_selection_frame = 0x7f090202;

    public static final int mtrl_calendar_text_input_frame = 0x7f090203;

    public static final int mtrl_calendar_year_selector_frame = 0x7f090204;

    public static final int mtrl_card_checked_layer_id = 0x7f090205;

    public static final int mtrl_child_content_container = 0x7f090206;

    public static final int mtrl_internal_children_alpha_tag = 0x7f090207;

    public static final int mtrl_motion_snapshot_view = 0x7f090208;

    public static final int mtrl_picker_fullscreen = 0x7f090209;

    public static final int mtrl_picker_header = 0x7f09020a;

    public static final int mtrl_picker_header_selection_text = 0x7f09020b;

    public static final int mtrl_picker_header_title_and_selection = 0x7f09020c;

    public static final int mtrl_picker_header_toggle = 0x7f09020d;

    public static final int mtrl_picker_text_input_date = 0x7f09020e;

    public static final int mtrl_picker_text_input_range_end = 0x7f09020f;

    public static final int mtrl_picker_text_input_range_start = 0x7f090210;

    public static final int mtrl_picker_title_text = 0x7f090211;

    public static final int multiply = 0x7f090212;

    public static final int name = 0x7f090213;

    public static final int navigationView = 0x7f090214;

    public static final int navigation_header_container = 0x7f090215;

    public static final int never = 0x7f090216;

    public static final int newLogin = 0x7f090217;

    public static final int newLoginLayout = 0x7f090218;

    public static final int newPass = 0x7f090219;

    public static final int newPassAgain = 0x7f09021a;

    public static final int newPassAgainLayout = 0x7f09021b;

    public static final int newPassLayout = 0x7f09021c;

    public static final int news_count_chip = 0x7f09021d;

    public static final int nickname = 0x7f09021e;

    public static final int noScroll = 0x7f09021f;

    public static final int none = 0x7f090220;

    public static final int normal = 0x7f090221;

    public static final int notification_background = 0x7f090222;

    public static final int notification_main_column = 0x7f090223;

    public static final int notification_main_column_container = 0x7f090224;

    public static final int numberPicker = 0x7f090225;

    public static final int numberpicker_input = 0x7f090226;

    public static final int off = 0x7f090227;

    public static final int ok = 0x7f090228;

    public static final int oldPass = 0x7f090229;

    public static final int oldPassLayout = 0x7f09022a;

    public static final int on = 0x7f09022b;

    public static final int outcome_bank = 0x7f09022c;

    public static final int outcome_card_number = 0x7f09022d;

    public static final int outcome_data = 0x7f09022e;

    public static final int outcome_fee_title = 0x7f09022f;

    public static final int outcome_fee_value = 0x7f090230;

    public static final int outcome_label = 0x7f090231;

    public static final int outcome_sum_title = 0x7f090232;

    public static final int outcome_sum_value = 0x7f090233;

    public static final int outcome_total_title = 0x7f090234;

    public static final int outcome_total_value = 0x7f090235;

    public static final int outline = 0x7f090236;

    public static final int packed = 0x7f090237;

    public static final int pager = 0x7f090238;

    public static final int pager_indicator = 0x7f090239;

    public static final int parallax = 0x7f09023a;

    public static final int parent = 0x7f09023b;

    public static final int parentPanel = 0x7f09023c;

    public static final int parentRelative = 0x7f09023d;

    public static final int parent_matrix = 0x7f09023e;

    public static final int parent_scroll = 0x7f09023f;

    public static final int password = 0x7f090240;

    public static final int passwordLayout = 0x7f090241;

    public static final int password_toggle = 0x7f090242;

    public static final int path = 0x7f090243;

    public static final int pathRelative = 0x7f090244;

    public static final int pay_system = 0x7f090245;

    public static final int pay_system_icon = 0x7f090246;

    public static final int pay_system_progress = 0x7f090247;

    public static final int pb_actionBarProgress = 0x7f090248;

    public static final int pb_loading = 0x7f090249;

    public static final int pb_loadingImages = 0x7f09024a;

    public static final int pb_progress = 0x7f09024b;

    public static final int pb_progressBankNotes = 0x7f09024c;

    public static final int pb_progressOfficeImages = 0x7f09024d;

    public static final int pb_progressWorkTime = 0x7f09024e;

    public static final int pb_statusProgress = 0x7f09024f;

    public static final int pb_workTimeProgressBar = 0x7f090250;

    public static final int peekHeight = 0x7f090251;

    public static final int percent = 0x7f090252;

    public static final int phone = 0x7f090253;

    public static final int phoneDivider = 0x7f090254;

    public static final int phoneMain = 0x7f090255;

    public static final int pickers = 0x7f090256;

    public static final int pin = 0x7f090257;

    public static final int position = 0x7f090258;

    public static final int postLayout = 0x7f090259;

    public static final int progress = 0x7f09025a;

    public static final int progressBar = 0x7f09025b;

    public static final int progressBar_customAbc = 0x7f09025c;

    public static final int progressLayout = 0x7f09025d;

    public static final int progress_circular = 0x7f09025e;

    public static final int progress_horizontal = 0x7f09025f;

    public static final int radio = 0x7f090260;

    public static final int ratio = 0x7f090261;

    public static final int rb_leftButton = 0x7f090262;

    public static final int rb_rightButton = 0x7f090263;

    public static final int readAll = 0x7f090264;

    public static final int rectangles = 0x7f090265;

    public static final int recyclerView = 0x7f090266;

    public static final int refill = 0x7f090267;

    public static final int refreshLayout = 0x7f090268;

    public static final int resultImage = 0x7f090269;

    public static final int resultText = 0x7f09026a;

    public static final int reverseSawtooth = 0x7f09026b;

    public static final int rg_group = 0x7f09026c;

    public static final int right = 0x7f09026d;

    public static final int right_icon = 0x7f09026e;

    public static final int right_offset = 0x7f09026f;

    public static final int right_side = 0x7f090270;

    public static final int rl_progressContainer = 0x7f090271;

    public static final int root = 0x7f090272;

    public static final int rounded = 0x7f090273;

    public static final int row_index_key = 0x7f090274;

    public static final int satellite = 0x7f090275;

    public static final int save_non_transition_alpha = 0x7f090276;

    public static final int save_overlay_view = 0x7f090277;

    public static final int sawtooth = 0x7f090278;

    public static final int scale = 0x7f090279;

    public static final int scan_card_button = 0x7f09027a;

    public static final int schoolNumber = 0x7f09027b;

    public static final int screen = 0x7f09027c;

    public static final int scroll = 0x7f09027d;

    public static final int scrollIndicatorDown = 0x7f09027e;

    public static final int scrollIndicatorUp = 0x7f09027f;

    public static final int scrollView = 0x7f090280;

    public static final int scroll_closing = 0x7f090281;

    public static final int scroll_opening = 0x7f090282;

    public static final int scrollable = 0x7f090283;

    public static final int search_badge = 0x7f090284;

    public static final int search_bar = 0x7f090285;

    public static final int search_button = 0x7f090286;

    public static final int search_close_btn = 0x7f090287;

    public static final int search_edit_frame = 0x7f090288;

    public static final int search_go_btn = 0x7f090289;

    public static final int search_mag_icon = 0x7f09028a;

    public static final int search_plate = 0x7f09028b;

    public static final int search_src_text = 0x7f09028c;

    public static final int search_voice_btn = 0x7f09028d;

    public static final int secondarySubtitle = 0x7f09028e;

    public static final int secondaryTitle = 0x7f09028f;

    public static final int select_dialog_listview = 0x7f090290;

    public static final int selected = 0x7f090291;

    public static final int send_confirm = 0x7f090292;

    public static final int separator = 0x7f090293;

    public static final int separator_end = 0x7f090294;

    public static final int shortcut = 0x7f090295;

    public static final int showCustom = 0x7f090296;

    public static final int showHome = 0x7f090297;

    public static final int showTitle = 0x7f090298;

    public static final int showWayBtn = 0x7f090299;

    public static final int show_hide_pager = 0x7f09029a;

    public static final int sin = 0x7f09029b;

    public static final int site = 0x7f09029c;

    public static final int skipCollapsed = 0x7f09029d;

    public static final int slide = 0x7f09029e;

    public static final int smallLabel = 0x7f09029f;

    public static final int snackbar_action = 0x7f0902a0;

    public static final int snackbar_text = 0x7f0902a1;

    public static final int snap = 0x7f0902a2;

    public static final int snapMargins = 0x7f0902a3;

    public static final int spacer = 0x7f0902a4;

    public static final int special_effects_controller_view_tag = 0x7f0902a5;

    public static final int spline = 0x7f0902a6;

    public static final int split_action_bar = 0x7f0902a7;

    public static final int spread = 0x7f0902a8;

    public static final int spread_inside = 0x7f0902a9;

    public static final int square = 0x7f0902aa;

    public static final int src_atop = 0x7f0902ab;

    public static final int src_in = 0x7f0902ac;

    public static final int src_over = 0x7f0902ad;

    public static final int standard = 0x7f0902ae;

    public static final int start = 0x7f0902af;

    public static final int startHorizontal = 0x7f0902b0;

    public static final int startVertical = 0x7f0902b1;

    public static final int start_date_group = 0x7f0902b2;

    public static final int staticLayout = 0x7f0902b3;

    public static final int staticPostLayout = 0x7f0902b4;

    public static final int status_bar_latest_event_content = 0x7f0902b5;

    public static final int stop = 0x7f0902b6;

    public static final int stretch = 0x7f0902b7;

    public static final int submenuarrow = 0x7f0902b8;

    public static final int submit_area = 0x7f0902b9;

    public static final int sumHint = 0x7f0902ba;

    public static final int sv_geoPointInfo = 0x7f0902bb;

    public static final int sv_message = 0x7f0902bc;

    public static final int switchDays = 0x7f0902bd;

    public static final int switchMirLoyalty = 0x7f0902be;

    public static final int switchPush = 0x7f0902bf;

    public static final int tabHost = 0x7f0902c0;

    public static final int tabMode = 0x7f0902c1;

    public static final int tabs_discounts = 0x7f0902c2;

    public static final int tag_accessibility_actions = 0x7f0902c3;

    public static final int tag_accessibility_clickable_spans = 0x7f0902c4;

    public static final int tag_accessibility_heading = 0x7f0902c5;

    public static final int tag_accessibility_pane_title = 0x7f0902c6;

    public static final int tag_screen_reader_focusable = 0x7f0902c7;

    public static final int tag_transition_group = 0x7f0902c8;

    public static final int tag_unhandled_key_event_manager = 0x7f0902c9;

    public static final int tag_unhandled_key_listeners = 0x7f0902ca;

    /**
     * This name and the one after it differ in two letters and carry distinct values, 0x2cb and
     * 0x2cc. Code that tests for one of them does not match the other.
     */
    public static final int tb_atmCacheIn = 0x7f0902cb;

    public static final int tb_atmCashIn = 0x7f0902cc;

    public static final int tb_atmCashOut = 0x7f0902cd;

    public static final int tb_atmTerm = 0x7f0902ce;

    public static final int tb_officeFilter = 0x7f0902cf;

    public static final int terrain = 0x7f0902d0;

    public static final int test_checkbox_android_button_tint = 0x7f0902d1;

    public static final int test_checkbox_app_button_tint = 0x7f0902d2;

    public static final int test_radiobutton_android_button_tint = 0x7f0902d3;

    public static final int test_radiobutton_app_button_tint = 0x7f0902d4;

    public static final int text = 0x7f0902d5;

    public static final int text1 = 0x7f0902d6;

    public static final int text2 = 0x7f0902d7;

    public static final int textEnd = 0x7f0902d8;

    public static final int textLayout = 0x7f0902d9;

    public static final int textSpacerNoButtons = 0x7f0902da;

    public static final int textSpacerNoTitle = 0x7f0902db;

    public static final int textStart = 0x7f0902dc;

    public static final int textView = 0x7f0902dd;

    public static final int textView_listOfCards = 0x7f0902de;

    public static final int text_discount = 0x7f0902df;

    public static final int text_guideline = 0x7f0902e0;

    public static final int text_info = 0x7f0902e1;

    public static final int text_input_end_icon = 0x7f0902e2;

    public static final int text_input_start_icon = 0x7f0902e3;

    public static final int text_length = 0x7f0902e4;

    public static final int text_nothing_to_show = 0x7f0902e5;

    public static final int text_title = 0x7f0902e6;

    public static final int textinput_counter = 0x7f0902e7;

    public static final int textinput_error = 0x7f0902e8;

    public static final int textinput_helper_text = 0x7f0902e9;

    public static final int textinput_placeholder = 0x7f0902ea;

    public static final int textinput_prefix_text = 0x7f0902eb;

    public static final int textinput_suffix_text = 0x7f0902ec;

    public static final int tilLogin = 0x7f0902ed;

    public static final int tilPassword = 0x7f0902ee;

    public static final int time = 0x7f0902ef;

    public static final int time_display = 0x7f0902f0;

    public static final int time_display_background = 0x7f0902f1;

    public static final int time_display_background_end = 0x7f0902f2;

    public static final int time_display_end = 0x7f0902f3;

    public static final int time_picker = 0x7f0902f4;

    public static final int time_picker_dialog = 0x7f0902f5;

    public static final int time_picker_end = 0x7f0902f6;

    public static final int time_picker_header = 0x7f0902f7;

    public static final int time_picker_header_end = 0x7f0902f8;

    public static final int title = 0x7f0902f9;

    public static final int titleDividerNoCustom = 0x7f0902fa;

    public static final int title_template = 0x7f0902fb;

    public static final int toggle = 0x7f0902fc;

    /**
     * Pairs with the next constant, whose name differs only in the case of the B. The values are
     * distinct, 0x2fd here and 0x2fe next, because capital B (0x42) sorts below lower-case b
     * (0x62).
     */
    public static final int toolBar = 0x7f0902fd;

    public static final int toolbar = 0x7f0902fe;

    public static final int top = 0x7f0902ff;

    /**
     * Position 768 (0x300) falls here, giving 2131296256 + 768 = 2131297024 in decimal. The
     * leading byte stays 0x7f, below the sign bit, so every value in the table is a positive int.
     */
    public static final int topPanel = 0x7f090300;

    public static final int touch_outside = 0x7f090301;

    public static final int transitionToEnd = 0x7f090302;

    public static final int transitionToStart = 0x7f090303;

    public static final int transition_current_scene = 0x7f090304;

    public static final int transition_layout_save = 0x7f090305;

    public static final int transition_position = 0x7f090306;

    public static final int transition_scene_layoutid_cache = 0x7f090307;

    public static final int transition_transform = 0x7f090308;

    public static final int triangle = 0x7f090309;

    public static final int tvBalance = 0x7f09030a;

    public static final int tvCardName = 0x7f09030b;

    public static final int tvDate = 0x7f09030c;

    public static final int tvDateEnd = 0x7f09030d;

    public static final int tvDateStart = 0x7f09030e;

    public static final int tvDayEnd = 0x7f09030f;

    public static final int tvDayStart = 0x7f090310;

    public static final int tvDisableDescription = 0x7f090311;

    public static final int tvEmpty = 0x7f090312;

    public static final int tvLabel = 0x7f090313;

    public static final int tvNewsText = 0x7f090314;

    public static final int tvNewsTitle = 0x7f090315;

    public static final int tvPhone = 0x7f090316;

    public static final int tvTime = 0x7f090317;

    public static final int tvTitle = 0x7f090318;

    public static final int tv_MenuText = 0x7f090319;

    public static final int tv_actionBarProgress = 0x7f09031a;

    public static final int tv_address = 0x7f09031b;

    public static final int tv_all_points = 0x7f09031c;

    public static final int tv_blockHeader = 0x7f09031d;

    public static final int tv_casier_lunch_time = 0x7f09031e;

    public static final int tv_casier_responsibilities = 0x7f09031f;

    public static final int tv_casier_responsibilities_title = 0x7f090320;

    public static final int tv_casier_work_day = 0x7f090321;

    public static final int tv_casier_work_time = 0x7f090322;

    public static final int tv_clerk_lunch_time = 0x7f090323;

    public static final int tv_clerk_responsibilities = 0x7f090324;

    public static final int tv_clerk_responsibilities_title = 0x7f090325;

    public static final int tv_clerk_work_day = 0x7f090326;

    public static final int tv_clerk_work_time = 0x7f090327;

    public static final int tv_companyDescription = 0x7f090328;

    public static final int tv_companyName = 0x7f090329;

    public static final int tv_conditions = 0x7f09032a;

    public static final int tv_content = 0x7f09032b;

    public static final int tv_discount = 0x7f09032c;

    public static final int tv_discountAnnouncement = 0x7f09032d;

    public static final int tv_discountCaption = 0x7f09032e;

    public static final int tv_discountCardInfo = 0x7f09032f;

    public static final int tv_discountDiscount = 0x7f090330;

    public static final int tv_discountInstructions = 0x7f090331;

    public static final int tv_discountValidity = 0x7f090332;

    public static final int tv_email = 0x7f090333;

    public static final int tv_empty = 0x7f090334;

    public static final int tv_error = 0x7f090335;

    public static final int tv_fax = 0x7f090336;

    public static final int tv_fragmentDialogClose = 0x7f090337;

    public static final int tv_fragmentDialogTitle = 0x7f090338;

    public static final int tv_from = 0x7f090339;

    public static final int tv_geoPointDistance = 0x7f09033a;

    public static final int tv_geoPointOrganization = 0x7f09033b;

    public static final int tv_geoPointStreet = 0x7f09033c;

    public static final int tv_head1 = 0x7f09033d;

    public static final int tv_head2 = 0x7f09033e;

    public static final int tv_head3 = 0x7f09033f;

    public static final int tv_header = 0x7f090340;

    public static final int tv_hint = 0x7f090341;

    public static final int tv_initInfo = 0x7f090342;

    public static final int tv_label = 0x7f090343;

    public static final int tv_length = 0x7f090344;

    public static final int tv_message = 0x7f090345;

    public static final int tv_morePoints = 0x7f090346;

    public static final int tv_mskWorkTime2 = 0x7f090347;

    public static final int tv_mskWorkTime3 = 0x7f090348;

    public static final int tv_name = 0x7f090349;

    public static final int tv_nearestAddress = 0x7f09034a;

    public static final int tv_nearestLength = 0x7f09034b;

    public static final int tv_nothingToShow = 0x7f09034c;

    public static final int tv_phone = 0x7f09034d;

    public static final int tv_place = 0x7f09034e;

    public static final int tv_row1col1 = 0x7f09034f;

    public static final int tv_row1col2 = 0x7f090350;

    public static final int tv_row1col3 = 0x7f090351;

    public static final int tv_row2col1 = 0x7f090352;

    public static final int tv_row2col2 = 0x7f090353;

    public static final int tv_row2col3 = 0x7f090354;

    public static final int tv_selectedAddress = 0x7f090355;

    public static final int tv_selectedLength = 0x7f090356;

    public static final int tv_site = 0x7f090357;

    public static final int tv_status = 0x7f090358;

    public static final int tv_text = 0x7f090359;

    public static final int tv_title = 0x7f09035a;

    public static final int tv_to = 0x7f09035b;

    public static final int tv_workTime = 0x7f09035c;

    public static final int typeIcon = 0x7f09035d;

    public static final int unchecked = 0x7f09035e;

    public static final int underline = 0x7f09035f;

    public static final int uniform = 0x7f090360;

    public static final int unlabeled = 0x7f090361;

    public static final int up = 0x7f090362;

    public static final int useLogo = 0x7f090363;

    public static final int v_backgroundColor = 0x7f090364;

    public static final int v_delimiterAllPoints = 0x7f090365;

    public static final int v_delimiterAnnouncement = 0x7f090366;

    public static final int v_delimiterCaption = 0x7f090367;

    public static final int v_delimiterCards = 0x7f090368;

    public static final int v_delimiterDiscount = 0x7f090369;

    public static final int v_delimiterDiscountCardInfo = 0x7f09036a;

    public static final int v_delimiterEmail = 0x7f09036b;

    public static final int v_delimiterFax = 0x7f09036c;

    public static final int v_delimiterNearestPoint = 0x7f09036d;

    public static final int v_delimiterPhone = 0x7f09036e;

    public static final int v_delimiterSelectedPoint = 0x7f09036f;

    public static final int v_delimiterValidity = 0x7f090370;

    /**
     * The next three names begin with view_tree, which sorts after view_offset and
     * view_tabletMarker because the letter t follows o, and "tr" follows "ta". Their values
     * therefore continue at 0x374 through 0x376.
     */
    public static final int view_delimiterBottom = 0x7f090371;

    public static final int view_offset_helper = 0x7f090372;

    public static final int view_tabletMarker = 0x7f090373;

    public static final int view_tree_lifecycle_owner = 0x7f090374;

    public static final int view_tree_saved_state_registry_owner = 0x7f090375;

    public static final int view_tree_view_model_store_owner = 0x7f090376;

    public static final int visible = 0x7f090377;

    public static final int visible_removing_fragment_view_tag = 0x7f090378;

    public static final int vp_discounts = 0x7f090379;

    public static final int vp_imagePager = 0x7f09037a;

    public static final int vs_replayButton = 0x7f09037b;

    public static final int webView = 0x7f09037c;

    public static final int wide = 0x7f09037d;

    public static final int window = 0x7f09037e;

    public static final int withText = 0x7f09037f;

    public static final int withinBounds = 0x7f090380;

    public static final int wrap = 0x7f090381;

    public static final int wrap_content = 0x7f090382;

    public static final int year = 0x7f090383;

    /**
     * Last constant, position 900 (0x384), so the table holds 901 values from 2131296256 up to
     * 2131296256 + 900 = 2131297156. All of them fit in an int with room to spare, since the
     * largest is well below Integer.MAX_VALUE (2147483647).
     */
    public static final int zero_corner_chip = 0x7f090384;
}
