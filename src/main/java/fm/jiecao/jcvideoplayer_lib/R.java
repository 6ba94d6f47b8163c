package fm.jiecao.jcvideoplayer_lib;

public final class R {

    public static final class color {
        public static final int biz_audio_progress_bg = 2131099648;
        public static final int biz_audio_progress_first = 2131099649;
        public static final int biz_audio_progress_second = 2131099650;
        public static final int black_a10_color = 2131099652;
        public static final int default_bg = 2131099651;
        public static final int white_fafaf8 = 2131099653;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int no = 2131230724;
        public static final int video_address_is_empty = 2131230721;
        public static final int wifi_play = 2131230722;
        public static final int yes = 2131230723;
    }

    public static final class dimen {
        public static final int activity_vertical_margin = 2131165184;
        public static final int media_controller_view_height = 2131165185;
    }

    public static final class drawable {
        public static final int click_video_pause_selector = 2130837639;
        public static final int click_video_play_selector = 2130837640;
        public static final int dialog_bg = 2130837645;
        public static final int enlarge_video = 2130837657;
        public static final int ic_back_white = 2130837682;
        public static final int new_pause_video = 2130837789;
        public static final int new_pause_video_press = 2130837790;
        public static final int new_play_video = 2130837791;
        public static final int new_play_video_press = 2130837792;
        public static final int seek_progress = 2130837822;
        public static final int seek_thumb = 2130837823;
        public static final int seek_thumb_normal = 2130837824;
        public static final int seek_thumb_press = 2130837825;
        public static final int shrink_video = 2130837840;
        public static final int title_gradient_bg = 2130838017;
        public static final int video_loading = 2130838027;
        public static final int video_loading_icon = 2130838028;
        public static final int video_progress = 2130838029;
        public static final int biz_video_expand = 2130837608;
    }

    public static final class id {
        public static final int back = 2131361907;
        public static final int bottom_control = 2131362301;
        public static final int bottom_progressbar = 2131362306;
        public static final int cover = 2131362299;
        public static final int current = 2131362302;
        public static final int fullscreen = 2131362305;
        public static final int jcvideoplayer = 2131362062;
        public static final int loading = 2131362081;
        public static final int msg = 2131362127;
        public static final int no = 2131361959;
        public static final int ok = 2131362128;
        public static final int parentview = 2131362297;
        public static final int progress = 2131362303;
        public static final int start = 2131362308;
        public static final int surfaceView = 2131362298;
        public static final int thumb = 2131362300;
        public static final int title = 2131361869;
        public static final int title_container = 2131362307;
        public static final int total = 2131362304;
    }

    public static final class style {
        public static final int nowifi_dialog_style = 2131296256;
    }

    public static final class layout {
        public static final int activity_fullscreen = 2130903105;
        public static final int dialog_nowifi = 2130903128;
        public static final int video_control_view = 2130903240;
    }
}
