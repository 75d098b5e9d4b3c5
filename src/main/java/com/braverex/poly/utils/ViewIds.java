/*
 * Static int view ids that callers pass to findViewById to find widgets in inflated layouts. The
 * dialogs and PolyApp use login, pass, signed, loginButton, registerButton, post, comment, cancel
 * and adsLayout. Each value must equal the id the layout resources assign. A mismatch makes
 * findViewById return null, and the following cast or listener call then fails.
 */
package com.braverex.poly.utils;

public final class ViewIds {

    /**
     * Every field here is a compile-time constant, so javac copies the value into each class that
     * reads it. After a value changes, every caller must be rebuilt, or it keeps the old number.
     */
    public final static int list = 0x7f070054;
    public final static int container = 0x7f070055;
    /**
     * CommentDialog looks these three up in comment_post_dialog. Post reads its text from the view
     * with the comment id, and cancel only cancels the dialog.
     */
    public final static int cancel = 0x7f070053;
    public final static int post = 0x7f070051;
    public final static int comment = 0x7f070050;
    public final static int author = 0x7f07004f;
    public final static int captchaText = 0x7f07004e;
    public final static int captcha = 0x7f07004d;
    /**
     * LoginDialog finds these in login_dialog. It prefills login and pass from storage and reads
     * them again when saving credentials. Signed is cast to CheckBox, and the two buttons get
     * click listeners.
     */
    public final static int registerButton = 0x7f070065;
    public final static int loginButton = 0x7f070066;
    public final static int signed = 0x7f070064;
    public final static int pass = 0x7f070063;
    public final static int login = 0x7f070062;
    public final static int loginImage = 0x7f070061;
    public final static int passwordInput = 0x7f070060;
    public final static int webView = 0x7f07005f;
    public final static int imageView = 0x7f07005e;
    public final static int staggeredGridView = 0x7f070057;
    /**
     * PolyApp.showAd casts this view to LinearLayout, so the layout must declare it as one.
     */
    public final static int adsLayout = 0x7f070058;
    public final static int scrollView1 = 0x7f070067;
    public final static int totalVotes = 0x7f070068;
    /**
     * The star rows, texts and images do not follow star order in their values: tableRow5 is
     * higher than tableRow1, but star1Txt is higher than star5Txt. Refer to each by name rather
     * than computing an id from a star number.
     */
    public final static int tableRow5 = 0x7f070075;
    public final static int star5Txt = 0x7f07006b;
    public final static int imageViewStar5 = 0x7f07006a;
    public final static int tableRow4 = 0x7f070072;
    public final static int star4Txt = 0x7f07006e;
    public final static int imageViewStar4 = 0x7f07006d;
    public final static int tableRow3 = 0x7f07006f;
    public final static int star3Txt = 0x7f070071;
    public final static int imageViewStar3 = 0x7f070070;
    public final static int tableRow2 = 0x7f07006c;
    public final static int star2Txt = 0x7f070074;
    public final static int imageViewStar2 = 0x7f070073;
    public final static int tableRow1 = 0x7f070069;
    public final static int star1Txt = 0x7f070077;
    public final static int imageViewStar1 = 0x7f070076;
    public final static int ratingBar1 = 0x7f070078;
    /**
     * These ids sit between the rating group and the registration group, and the register fields
     * follow them.
     */
    public final static int rank_dialog_button = 0x7f070079;
    public final static int content = 0x7f07007a;
    public final static int textView = 0x7f07007b;
    public final static int downloadPath = 0x7f07007c;
    public final static int apply = 0x7f07007d;
    /**
     * This registration group pairs two password fields, pass1 and pass2, with an email field. It
     * is separate from the pass field the login dialog uses.
     */
    public final static int register = 0x7f070081;
    public final static int pass1 = 0x7f07007f;
    public final static int pass2 = 0x7f070080;
    public final static int email = 0x7f07007e;


    /**
     * This block is declared with static final, which in Java means the same as final static. Its
     * values begin at the bottom of the same range the ids above use.
     */
    public static final int normal = 0x7f070000;
    public static final int tabMode = 0x7f070002;
    public static final int listMode = 0x7f070001;
    public static final int useLogo = 0x7f070003;
    public static final int showHome = 0x7f070004;
    public static final int homeAsUp = 0x7f070005;
    public static final int showTitle = 0x7f070006;
    public static final int showCustom = 0x7f070007;
    public static final int disableHome = 0x7f070008;


    /**
     * Every value across both blocks should stay distinct. When two views in one layout share an
     * id, findViewById returns whichever it reaches first.
     */
    public static final int horizontal = 0x7f070009;
    public static final int vertical = 0x7f07000a;
    public static final int alignBounds = 0x7f07000b;
    public static final int alignMargins = 0x7f07000c;


    /**
     * Left and right come after top and bottom in value even though they are listed first. Keep
     * the numbers as they are, not in listing order.
     */
    public static final int left = 0x7f07000f;
    public static final int right = 0x7f070010;

    public static final int top = 0x7f07000d;
    public static final int bottom = 0x7f07000e;
    public static final int center_vertical = 0x7f070011;
    public static final int fill_vertical = 0x7f070012;
    public static final int center_horizontal = 0x7f070013;
    public static final int fill_horizontal = 0x7f070014;

    public static final int center = 0x7f070015;
    public static final int fill = 0x7f070016;

    public static final int clip_vertical = 0x7f070017;
    public static final int clip_horizontal = 0x7f070018;
    public static final int start = 0x7f070019;
    public static final int end = 0x7f07001a;

    /**
     * These names are plain Java identifiers that mirror words such as never and always. They
     * carry no behaviour; each is only the int shown.
     */
    public static final int none = 0x7f07001b;
    public static final int beginning = 0x7f07001c;
    public static final int middle = 0x7f07001d;
    public static final int never = 0x7f07001e;

    public static final int ifRoom = 0x7f07001f;
    public static final int collapseActionView = 0x7f070022;

    public static final int always = 0x7f070020;
    public static final int withText = 0x7f070021;
    public static final int dialog = 0x7f070023;
    public static final int dropdown = 0x7f070024;

    /**
     * The icon and title, the search widget parts and the checkbox, radio and shortcut ids that
     * follow are looked up by name like the rest. Their values are not contiguous with the groups
     * around them.
     */
    public static final int icon = 0x7f07003b;
    public static final int title = 0x7f07003c;
    public static final int edit_query = 0x7f070041;

    public static final int search_badge = 0x7f070043;
    public static final int search_bar = 0x7f070042;
    public static final int search_button = 0x7f070044;
    public static final int search_edit_frame = 0x7f070045;

    public static final int search_mag_icon = 0x7f070046;
    public static final int search_plate = 0x7f070047;
    public static final int search_src_text = 0x7f070048;
    public static final int search_close_btn = 0x7f070049;
    public static final int submit_area = 0x7f07004a;
    public static final int search_go_btn = 0x7f07004b;
    public static final int search_voice_btn = 0x7f07004c;
    public static final int checkbox = 0x7f07003e;
    public static final int radio = 0x7f070040;
    public static final int shortcut = 0x7f07003f;

    public static final int expanded_menu = 0x7f07003d;
    public static final int list_item = 0x7f07003a;
    public static final int image = 0x7f070038;
    public static final int default_activity_button = 0x7f070039;
    public static final int expand_activities_button = 0x7f070037;
    /**
     * Despite its position, textView1 has a value in the range of the comment dialog ids.
     */
    public static final int textView1 = 0x7f070052;

    /**
     * The action bar ids run from action_bar_activity_content up to activity_chooser_view_content.
     * They are listed out of numeric order, so check for a clash before adding a value here.
     */
    public static final int action_bar = 0x7f07002d;
    public static final int action_bar_activity_content = 0x7f070025;


    public static final int action_menu_divider = 0x7f070026;
    public static final int action_menu_presenter = 0x7f070027;
    public static final int home = 0x7f070028;
    public static final int progress_circular = 0x7f070029;
    public static final int progress_horizontal = 0x7f07002a;

    public static final int action_bar_container = 0x7f07002c;


    public static final int action_bar_root = 0x7f07002b;

    public static final int split_action_bar = 0x7f07002f;
    public static final int action_context_bar = 0x7f07002e;

    public static final int action_bar_overlay_layout = 0x7f070030;

    public static final int top_action_bar = 0x7f070031;

    public static final int up = 0x7f070032;
    public static final int action_bar_title = 0x7f070033;
    public static final int action_bar_subtitle = 0x7f070034;
    public static final int action_mode_close_button = 0x7f070035;
    public static final int activity_chooser_view_content = 0x7f070036;

}
