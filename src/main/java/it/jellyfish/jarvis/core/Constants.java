/*
 * Holds the shared vocabulary of the assistant: intent action strings, extra-key names and integer
 * codes that sender and receiver must match exactly. Nested final classes group extra keys by the
 * card, popup or snackbar they describe, while top-level int fields give view, request and result
 * codes. Every value is a compile-time constant, so other classes inline it and a changed value
 * only reaches them once they are recompiled. Some key strings repeat across groups, such as
 * callback and element_index.
 */
package it.jellyfish.jarvis.core;

public final class Constants {

    /**
     * The private constructor blocks instantiation; the class serves only as a namespace for
     * static members.
     */
    private Constants () {}

    /**
     * Declared without static, yet used as Constants.Startup.X with no outer instance, because it
     * holds only compile-time constant fields, which an inner class may declare.
     */
    public final class Startup {

        /**
         * Startup passes this action to startActivity, so it must match the main activity's intent
         * filter, or the start throws ActivityNotFoundException.
         */
        public final static String MAIN_APP_ACTION = "it.jellyfish.jarvis.MainApp";
        /**
         * Startup uses this one broadcast action for both starting and stopping the overlay; the
         * STOP extra tells the two apart.
         */
        public final static String OVERLAY_APP_ACTION = "it.jellyfish.jarvis.starup.OVERLAY_STARTUP";

        /**
         * TARGET_ACTION carries an action string, WELCOME_MESSAGE carries a String or a Bundle
         * depending on which Startup method sent it, and STOP carries a boolean.
         */
        public final static String TARGET_ACTION = "target_action";
        public final static String WELCOME_MESSAGE = "welcome_msg";
        public final static String STOP = "stop";

    }

    //message to update the main UI
    public static final String UPDATE_UI_ACTION = "it.jellyfish.jarvis.UPDATE_UI_ACTION";

    public static final String ACTION_AMBIGUITY_RESOLVER = "it.jellyfish.jarvis.core.plugin.ACTION_AMBIGUITY_RESOLVER";

    public static final String ACTION_PLUGIN = "it.jellyfish.jarvis.core.plugin.ACTION_PLUGIN";

    /**
     * Reordering entries changes each constant's ordinal(), and renaming one changes what valueOf
     * accepts, so either breaks code that stores these values by position or by name.
     */
    public enum Animation {
        None,
        ARGBEvaluator,
        TextAdder,
        DropOut,
        Landing,
        TakingOff,
        Flash,
        Pulse,
        RubberBand,
        Shake,
        Swing,
        Wobble,
        Bounce,
        Tada,
        StandUp,
        Wave,
        Hinge,
        RollIn,
        RollOut,
        BounceIn,
        BounceInDown,
        BounceInLeft,
        BounceInRight,
        BounceInUp,
        FadeIn,
        FadeInUp,
        FadeInDown,
        FadeInLeft,
        FadeInRight,
        FadeOut,
        FadeOutDown,
        FadeOutLeft,
        FadeOutRight,
        FadeOutUp,
        FlipInX,
        FlipOutX,
        FlipOutY,
        RotateIn,
        RotateInDownLeft,
        RotateInDownRight,
        RotateInUpLeft,
        RotateInUpRight,
        RotateOut,
        RotateOutDownLeft,
        RotateOutDownRight,
        RotateOutUpLeft,
        RotateOutUpRight,
        SlideInLeft,
        SlideInRight,
        SlideInUp,
        SlideInDown,
        SlideOutLeft,
        SlideOutRight,
        SlideOutUp,
        SlideOutDown,
        ZoomIn,
        ZoomInDown,
        ZoomInLeft,
        ZoomInRight,
        ZoomInUp,
        ZoomOut,
        ZoomOutDown,
        ZoomOutLeft,
        ZoomOutRight,
        ZoomOutUp
    }

    /**
     * message to update the UI setting the view to display the standard layout for the speaker text + standard icon
     * of the application
     */
    public static final int VIEW_STD = 1;
    /**
     * message to update the UI to display the searching card
     */
    public static final int VIEW_SEARCH = 2;
    /**
     * display list string for parameter selection (for example selecting a single contact from a list);
     */
    public static final int VIEW_LIST_STRING = 3;
    /**
     * the name of the extra (called on intent VIEW_* cards) that is a boolean param.
     * We set this property when an action can start an activity with an intent with text message
     * and when can start a temporary activity (for example show the contact list from activators) to set a param.
     * In this way when the activity retrieve the param that is a boolean message
     * is enabled and we need to stop the search.
     */
    public static final String VIEW_TYPE = "it.jellyfish.jarvis.VIEW_TYPE";


    /**
     * Holds only the extra key for the card's text; the private constructor keeps it a pure
     * namespace.
     */
    public static final class StdJarvisCard {
        private StdJarvisCard() {}

        public static final String EXTRA_TEXT = "txt";
    }

    /**
     * Keys for a card showing a list of strings: a title, the list, the selected index and a
     * callback name, whose string is also used by GridOfCards and Popups.
     */
    public static final class ListStringCard {
        private ListStringCard() {}

        public static final String EXTRA_TITLE = "title";
        public static final String EXTRA_LIST = "list";
        public static final String EXTRA_SELECT_INDEX = "index";
        public static final String EXTRA_ACTION_CALLBACK = "callback";
    }

    public static final class GoogleSearchCard {
        private GoogleSearchCard() {}

        public static final String EXTRA_QUERY = "search_query";
    }

    /**
     * message to update the UI setting the view to display the grid of cards
     */
    public static final int VIEW_GRID_OF_CARDS = 0x0FFFFFFC;

    /* data view - using pipe; Example:
     * (cards_for_row;5|cards_txt1;England|cards_txt2;(detail)|cards_url;<image url>|
     * cards_id;RT_ID|(cards_txt1;(image)|...|cards_url;<image url>|cards_id;RT_ID|
     * callback;package.class - method_name)
     */
    public static final class GridOfCards {
        private GridOfCards() {
        }

        /**
         * Same string as ListStringCard.EXTRA_ACTION_CALLBACK and Popups.CALLBACK, so one intent
         * or bundle can hold only one of these callbacks.
         */
        public static final String CLICK_CALLBACK = "callback";
        public static final String CARDS_TXT1 = "cards_txt1";
        public static final String CARDS_TXT2 = "cards_txt2";
        public static final String CARDS_ID = "cards_id";
        public static final String CARDS_URL = "cards_uri";
        public static final String CARDS_FOR_ROW = "cards_for_row";
        /**
         * Equal to PersonalizedCard.ELEMENT_INDEX, so the key alone does not tell a receiver which
         * card type set it.
         */
        public static final String ELEMENT_INDEX = "element_index";
    }

    /**
     * Keys for an incremental update of a personalized card: TYPE picks one of the TYPE_* codes
     * below, and the CR_* keys give duration, color, position and radius for the circular reveal
     * case.
     */
    public static final class PersonalizedCardUpdate {
        private PersonalizedCardUpdate() {
        }

        public static final String VALUE = "update_value";
        public static final String TYPE = "update_type";
        public static final String RES_ID = "update_res_id";
        public static final String ANIMATION = "animation";
        public static final String ANIMATION_ENTER = "animation_enter";
        public static final String ANIMATION_EXIT = "animation_exit";
        public static final String CR_DURATION = "cr_duration";
        public static final String CR_COLOR = "cr_color";
        public static final String CR_X = "cr_x";
        public static final String CR_Y = "cr_y";
        public static final String CR_RADIUS = "cr_radius";

        /**
         * These codes overlap numerically with VIEW_STD to VIEW_LIST_STRING and the request codes,
         * so they only mean anything when read from the TYPE key.
         */
        public static final int TYPE_TEXT = 1;
        public static final int TYPE_BGCOLOR = 2;
        public static final int TYPE_BITMAP = 3;
        public static final int TYPE_CIRCULAR_REVEAL = 4;
    }

    /**
     * Keys for a fully custom card, grouped by widget: remote layouts, fonts and ids, a list with
     * a click callback, a seek bar with range, thumb and callback, edit texts, image paths, a web
     * view, checkboxes and a circular reveal target.
     */
    public static final class PersonalizedCard {
        private PersonalizedCard() {
        }

        public static final String SCROLL_LAYOUT_ID = "scroll_layout_id";
        public static final String SCROLL_LAYOUT_TYPE = "scroll_layout_type";
        public static final String REMOTE_VIEWS = "remote_views";
        public static final String REMOTE_FONTS = "remote_fonts";
        public static final String REMOTE_IDS = "remote_ids";
        public static final String REMOTE_LIST_ID = "remote_list_id";
        public static final String REMOTE_LIST_ELMENETS = "remote_list_elements";
        public static final String REMOTE_LIST_ELEMENT_CLICK_CALLBACK = "remote_list_element_callback";
        public static final String REMOTE_CLICKABLE_IDS = "remote_clickable_ids";
        public static final String ELEMENT_INDEX = "element_index";
        public static final String REMOVE_BROADCAST = "remove_boradcast";
        public static final String SEEK_BAR_ID = "seek_id";
        public static final String SEEK_BAR_MIN = "seek_min";
        public static final String SEEK_BAR_MAX = "seek_max";
        public static final String SEEK_BAR_VAL = "seek_val";
        public static final String SEEK_BAR_THUMB_OFFSET = "seek_thumb_offset";
        public static final String SEEK_BAR_THUMB = "seek_thumb";
        public static final String SEEK_BAR_CALLBACK = "seek_callback";
        public static final String REMOTE_EDITTEXT_IDS = "remote_edit_text_ids";
        public static final String REMOTE_EDITTEXT_PROPS = "remote_edit_text_props";
        public static final String REMOTE_EDITTEXT_CALLBACK = "remote_edit_text_callback";
        public static final String NEW_TEXT = "new_text";
        public static final String REMOTE_PICASSO_VIEWS = "remote_picasso_views";
        public static final String REMOTE_PICASSO_PATHS = "remote_picasso_paths";
        public static final String REMOTE_WEBVIEW_ID = "remote_webview_id";
        public static final String REMOTE_WEBVIEW_URL = "remote_webview_url";
        public static final String UPDATE_VAL = "update_val";
        public static final String REMOTE_CHECKBOX_IDS = "remote_checkbox_ids";
        public static final String REMOTE_CHECKBOX_VALUES = "remote_checkbox_values";
        public static final String REMOTE_CHECKBOX_CALLBACK = "remote_checkbox_callback";
        public static final String REMOTE_CHECKBOX_COLORS = "remote_checkbox_colors";
        public static final String CIRCULAR_REVEAL_ID = "circular_reveal_id";
    }

    public static final class Popups {
        private Popups() {}

        /**
         * Picker codes 0 to 3 go under TYPE; TITLE and CALLBACK use the same strings as the
         * ListStringCard title and callback keys.
         */
        public static final int DATE_PICKER = 0;
        public static final int TIME_PICKER = 1;
        public static final int SINGLE_CHOICE_PICKER = 2;
        public static final int MULTI_CHOICE_PICKER = 3;

        public static final String TYPE = "popup_type";
        public static final String TITLE = "title";
        public static final String VALUE = "value";
        public static final String EXTRA_VALUE = "extra_value";
        public static final String CALLBACK = "callback";
    }

    public static final class Snackbar {
        private Snackbar() {}

        /**
         * Duration codes for the DURATION key; together with TEXT, BUTTON_TEXT and CALLBACK they
         * describe one snackbar, while HIDE is a separate key.
         */
        public static final int SHORT = 0;
        public static final int LONG = 1;

        public static final String TEXT = "snackbar_text";
        public static final String DURATION = "snackbar_duration";
        public static final String BUTTON_TEXT = "snackbar_button_text";
        public static final String CALLBACK = "snackbar_callback";
        public static final String HIDE = "snackbar_hide";
    }

    /**
     * Together with VIEW_GRID_OF_CARDS these fill each value from 0x0FFFFFFA to 0x0FFFFFFF exactly
     * once, so a new high code needs a value outside that run.
     */
    public static final int VIEW_SHOW_SNACKBAR = 0x0FFFFFFA;

    public static final int VIEW_SHOW_POPUP = 0x0FFFFFFB;

    public static final int VIEW_UPDATE_PERSONALIZED = 0x0FFFFFFE;

    public static final int VIEW_COMPLETE_UPDATE_PERSONALIZED = 0x0FFFFFFD;

    /**
     * Show a view with personalized views.
     */
    public static final int VIEW_PERSONALIZED = 0x0FFFFFFF;

    /**
     * request and result codes
     * */
    public static final int REQUEST_LOCAL_IMPROVEMENTS = 1;
    /**
     * Request codes 1 to 3 reuse numbers from the view codes and RESULT_CHANGE_REQUEST, so what a
     * number means depends on where it was received.
     */
    public static final int REQUEST_CHANGE = 2;
    public static final int REQUEST_RECOGNIZATION = 3;

    /**
     * RESULT_OK is 0 here, while Android's Activity.RESULT_OK is -1 and 0 is
     * Activity.RESULT_CANCELED, so these codes must not be compared with the platform ones.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_CHANGE_REQUEST = 1;

    /**
     * Action and extra-name strings for the plugin exchange; intents match actions and extras by
     * the full string, so each must be identical on both sides.
     */
    public static final String AMBIGUOUS_VERIFY_REQUEST = "it.jellyfish.jarvis.AMBIGUOUS_VERIFY_REQUEST";

    public static final String PLUGIN_VERSION = "it.jellyfish.jarvis.plugin.VERSION";

    public static final String STARTACTIVITY_ACTION = "it.jellyfish.jarvis.STARTACTIVITY_ACTION";

    public static final String RETRIEVE_HELP_NAME = "it.jellyfish.jarvis.RETRIEVE_HELP_NAME";

    public static final String RETRIEVE_CMD = "it.jellyfish.jarvis.RETRIEVE_CMD";

    public static final String RETRIEVE_ACTION = "it.jellyfish.jarvis.RETRIEVE_ACTION";

    public static final String RETRIEVE_REQUEST = "it.jellyfish.jarvis.RETRIEVE_REQUEST";

    public static final String RETRIEVE_ICON = "it.jellyfish.jarvis.RETRIEVE_ICON";

    public static final String RETRIEVE_HAS_MORE_ACTION = "it.jellyfish.jarvis.RETRIEVE_HAS_MORE_ACTION";

    public static final String RETRIEVE_REQUEST_ACTION_CHANGE = "it.jellyfish.jarvis_RETRIEVE_REQUEST_ACTION_CHANGE";

    public static final String RETRIEVE_AMBIGUOUS_ACTIONS = "it.jellyfish.jarvis.RETRIEVE_AMBIGUOUS_ACTIONS";

    public static final String RETRIEVE_AMBIGUOUS_ACTIONS_NAME = "it.jellyfish.jarvis.RETRIEVE_AMBIGUOUS_ACTIONS_NAME";

    public static final String RETRIEVE_AMBIGUOUS_ACTIONS_SPEAK = "it.jellyfish.jarvis.RETRIEVE_AMBIGUOUS_ACTIONS_SPEAK";

    public static final String RETRIEVE_SETTINGS_NAME = "it.jellyfish.jarvis.RETRIEVE_SETTINGS_NAME";

    public static final String ASYNCH_ACTION = "it.jellyfish.jarvis.ASYNCH_ACTION";

    /**
     * default action used to choose a contact
     */
    public static final String DEFAULT_ACTION_CHOOSE_CONTACT = "it.jellyfish.jarvis.DEFAULT_ACTION_CHOOSE_CONTACT";

    /**
     * An integer suited to numeric comparison, next to the display string readable_version; they
     * are separate fields and change only when each is edited.
     */
    public static final int version = 1;
    public static final String readable_version = "1.0.0";

}
