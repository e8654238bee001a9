/*
 * Collects shared constants in one class with no behaviour of its own: string keys, integer codes
 * and modes, output sizes, ratios, zoom and pointer ranges, counts and time values. Callers
 * compare against these values directly, so two constants holding the same value are
 * interchangeable at runtime. String values match only by exact text, so changing one changes what
 * any lookup made with it finds.
 */
package com.app;

public class Constant {
    public static final String APP_NAME = "edit_video";
    /**
     * SKU_ITEM and the single entry of SKU_ITEM_LIST are different strings, so a check against one
     * never matches the other.
     */
    public static final String SKU_ITEM = "jp.co.solritec.4xcamera.unlock";
    public static final String GOMIXER_PRODUCT = "GO:MIXER";
    public static final String GOMIXER_PRO_PRODUCT = "GO:MIXER PRO";

    /**
     * There is a single request code here, so requests started with it cannot be told apart by
     * code alone.
     */
    public static final int REQUEST_CODE = 123;

    public static final String PATH = "path";
    public static final String PATH_LOGO = "path_logo";
    public static final String MAX_SELECT = "max_select";
    public static final String VIDEO = "video";
    public static final String FLAG = "flag";

    public static final String TEMPLATE = "template";
    public static final String SWITCH_IN = "switch_in";
    public static final String SWITCH_LENGTH = "switch_length";
    public static final String ASPECT = "aspect";
    public static final String VIEW_PAGER = "view_pager";

    public static final String SEEN_COACH_MARK_GALLERY = "seen_coach_mark_gallery";
    public static final String SEEN_COACH_MARK_PREVPAGE = "seen_coach_mark_prevpage";
    public static final String SEEN_COACH_MARK_COMBINE = "seen_coach_mark_combine";
    public static final String SEEN_COACH_MARK_TRIM = "seen_coach_mark_trim";



    public static final String LIST_VIDEO_COMBINE = "list_video_combine";
    public static final String RECEIVE_VIDEO_COMBINE = "receive_video_combine";
    public static final String RECEIVE_VIDEO = "receive_video";
    public static final String USE_PROXY_PREVIEW = "fUseProxyPreview";

    public static final String AUDIO_IN_USER_SELECTED_MIC = "audio_in_user_selected_mic";

    /**
     * Left is 0 and right is 1 both here and in the POINTER pair, so a value from one pair also
     * reads as valid in the other.
     */
    public static final int REWIND_LEFT = 0;
    public static final int REWIND_RIGHT = 1;

    public static final int POINTER_LEFT = 0;
    public static final int POINTER_RIGHT = 1;


    public static final int SELECT_ALBUM_VIDEO = 1;
    public static final int SELECT_VIDEO_COMBINE = 2;

    public static final int VIEW_ALBUM_VIDEO = 0;

    /**
     * NORMAL is 0 and TIMING is 1; TIMING_DEFAULT_SELECT is also 0, the same value as NORMAL.
     */
    public static final int NORMAL = 0;
    public static final int TIMING = 1;
    public static final int TIMING_COEF = 4;
    public static final int TIMING_DEFAULT_SELECT = 0;

    public static final double OPACITY = 0.5;

    public static final String UPDATE_VIEW_SETTING = "update_view_setting";
    public static final String UPDATE_CLICKABLE_STATE = "update_clickable_state";

    public static final String UPGRADE_VALUE = "upgrade_value";
    public static final String UPGRADE_DIRECTION = "upgrade_direction";


    public static final String UPDATE_SUCCESS = "update_success";


    public static final String URL_4XCAMERA_FULL = "https://play.google.com/store/apps/details?id=com.solritec.moviecombine.c";
    public static final String DOWNLOAD_WEB = "https://app-content.example/camera/index.html";
    /**
     * These sizes equal the ones CConbineTemplate.GetRenderSize returns for aspect types 0 and 1.
     */
    public static final int SQUARE_W = 1080;
    public static final int SQUARE_H = 1080;


    public static final int HORIZONTAL_W = 1920;
    public static final int HORIZONTAL_H = 1080;

    /**
     * The height ratio is a double and the width ratio an int, so any expression mixing the two is
     * evaluated in double.
     */
    public static final double ICON_ROLAND_HEIGHT_RATIO = 6.3;
    public static final int ICON_ROLAND_WIDTH_RATIO = 40;

    public static final String[] SKU_ITEM_LIST = {"4xcamera_unlock"};
    /**
     * Zoom runs from 1.0 to 1.5 as floats, while pointer values below run from 0 to 100 as ints.
     */
    public static final float ZOOM_MIN = 1.0f;
    public static final float ZOOM_MAX = 1.5f;


    public static final int NUMBER_THUMB = 8;

    public static final String MARK_GALLERY_SCREEN = "mark_galerry_screen";
    public static final String LAUNCH_APP = "launch_app";

    /**
     * Success is 1 and failure is -1, so 0 matches neither.
     */
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_FAIL = -1;


    public static final double ICON_ROLAND_SCALE = 2.7;

    public static final int VALUE_MIN_POINTER = 0;
    public static final int VALUE_MAX_POINTER = 100;
    public static final int VALUE_TIME_DELAY = 200;

    public static final String BUY_CHECKED = "buy_checked";

    /**
     * Ten equals the length of the index table CConbineTemplate uses for aspect type 2, while its
     * full template list holds thirteen.
     */
    public static final int TEMPLATE_NUM = 10;

    public static final String HIDE_MSG_INSERT_SOUND_FROM_VIDEO_GM = "hide_msg_insert_sound_from_video_gm";
    public static final String HIDE_MSG_INSERT_SOUND_FROM_VIDEO_GMP = "hide_msg_insert_sound_from_video_gmp";
    public static final String HIDE_MSG_INSERT_SOUND_FROM_MUSIC_GMP = "hide_msg_insert_sound_from_music_gmp";
    public static final String HIDE_MSG_HOWTO_ADJUST_TIME = "hide_msg_howto_adjust_time";

    /**
     * Both time values are 1000, five times VALUE_TIME_DELAY.
     */
    public static final int TIME_SPACE = 1000;
    public static final int TIME_TRIM = 1000;

}
