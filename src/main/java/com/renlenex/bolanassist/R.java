package com.renlenex.bolanassist;

public final class R {
   private R(){}

   public static final class anim {
      public static final int alpha_trans = 2130771980;
      public static final int alpha_trans2 = 2130771981;
      public static final int alpha_trans_no = 2130771982;

      private anim() {
      }
   }

   public static final class attr {
      public static final int tabIndicatorColor = 2130969639;
      public static final int tabIndicatorHeight = 2130969642;
      public static final int tabIndicatorWidth = 2130969643;
      public static final int tabRippleColor = 2130969653;
      public static final int tabSelectTextColor = 2130969655;
      public static final int tabSelectedTextSize = 2130969657;
      public static final int tabTextColor = 2130969660;
      public static final int tabTextSize = 2130969661;
      public static final int tab_Mode = 2130969663;

      private attr() {
      }
   }

   public static final class color {
      public static final int background_card = 2131099685;
      public static final int black = 2131099690;
      public static final int card_bg = 2131099705;
      public static final int colorAccent = 2131099734;
      public static final int colorPrimary = 2131099735;
      public static final int colorPrimaryDark = 2131099736;
      public static final int colorSelection = 2131099737;
      public static final int gray_rice = 2131099805;
      public static final int greenAction = 2131099810;
      public static final int grey_black = 2131099812;
      public static final int ic_launcher_background = 2131099816;
      public static final int light = 2131099817;
      public static final int little_blue = 2131099820;
      public static final int purple_200 = 2131100318;
      public static final int purple_500 = 2131100319;
      public static final int purple_700 = 2131100320;
      public static final int redColor = 2131100325;
      public static final int teal_200 = 2131100343;
      public static final int teal_700 = 2131100344;
      public static final int text = 2131100348;
      public static final int text_color_default = 2131100350;
      public static final int text_color_grey_600 = 2131100351;
      public static final int text_color_primary = 2131100352;
      public static final int text_color_tertiary = 2131100353;
      public static final int transparent = 2131100356;
      public static final int white = 2131100386;

      private color() {
      }
   }

   public static final class drawable {
      public static final int bg_round = 2131230810;
      public static final int exo_controls_fullscreen_enter = 2131230900;
      public static final int exo_controls_fullscreen_exit = 2131230901;
      public static final int file_empty = 2131230981;
      public static final int ic_aim = 2131230987;
      public static final int ic_aim_dark = 2131230988;
      public static final int ic_back = 2131230889;
      public static final int ic_launcher_background = 2131231037;
      public static final int ic_launcher_foreground = 2131231038;
      public static final int ic_notice_black = 2131231181;
      public static final int ic_stat_cast = 2131231183;
      public static final int ic_view_history = 2131231185;
      public static final int ripple_gray_corners = 2131231315;
      public static final int ripple_gray_setting = 2131231316;
      public static final int ripple_white = 2131231317;
      public static final int shape_dialog_cardbg = 2131231318;
      public static final int shape_gray_corners = 2131231319;
      public static final int shape_top_border = 2131231320;
      public static final int simple_video_dialog_progress_bg = 2131231321;
      public static final int tab_ind_radius = 2131231326;
      public static final int tab_item_default = 2131231327;
      public static final int tab_item_selected = 2131231328;
      public static final int video_click_error_selector = 2131231356;
      public static final int video_click_pause_selector = 2131231357;
      public static final int video_click_play_selector = 2131231358;

      private drawable() {
      }
   }

   public static final class id {
      public static final int activity_detail_player = 2131361861;
      public static final int audio_container = 2131361891;
      public static final int back = 2131361897;
      public static final int back_tiny = 2131361898;
      public static final int bottom_progressbar = 2131361909;
      public static final int click_tag_icon = 2131361965;
      public static final int code = 2131361969;
      public static final int current = 2131361989;
      public static final int detail_player = 2131362005;
      public static final int enhance_tab_view = 2131362035;
      public static final int exo_bg = 2131362044;
      public static final int exo_notice = 2131362065;
      public static final int exo_text = 2131362087;
      public static final int flag_color_bg = 2131362104;
      public static final int flag_color_code = 2131362105;
      public static final int format_text = 2131362110;
      public static final int fullscreen = 2131362119;
      public static final int ijk_bg = 2131362143;
      public static final int ijk_text = 2131362144;
      public static final int item_ad_bg = 2131362157;
      public static final int item_ad_title = 2131362158;
      public static final int item_bg = 2131362159;
      public static final int item_video = 2131362161;
      public static final int item_video_card = 2131362162;
      public static final int layout_bottom = 2131362171;
      public static final int layout_top = 2131362174;
      public static final int loading = 2131362186;
      public static final int lock_screen = 2131362189;
      public static final int mode_fixed = 2131362217;
      public static final int mode_scrollable = 2131362218;
      public static final int other_text = 2131362321;
      public static final int progress = 2131362344;
      public static final int recyclerView = 2131362351;
      public static final int small_close = 2131362397;
      public static final int start = 2131362417;
      public static final int sub_title_view = 2131362432;
      public static final int subtitle_container = 2131362435;
      public static final int surface_container = 2131362437;
      public static final int tab_item_bg = 2131362442;
      public static final int tab_item_indicator = 2131362443;
      public static final int tab_item_text = 2131362444;
      public static final int textView = 2131362470;
      public static final int thumb = 2131362485;
      public static final int title = 2131362487;
      public static final int title_text = 2131362490;
      public static final int total = 2131362499;
      public static final int ying_bg = 2131362553;
      public static final int ying_text = 2131362554;

      private id() {
      }
   }

   public static final class layout {
      public static final int activit_intent = 2131558445;
      public static final int activity_detail_player = 2131558446;
      public static final int activity_detail_player_exo = 2131558447;
      public static final int enhance_tab_layout = 2131558472;
      public static final int flag_color_layout = 2131558485;
      public static final int item_track_view = 2131558488;
      public static final int item_xiu_tan_result = 2131558489;
      public static final int pop_xiu_tan_result = 2131558567;
      public static final int simple_video_notice = 2131558587;
      public static final int tab_item_layout = 2131558589;
      public static final int video_layout_subtitle = 2131558618;
      public static final int video_layout_subtitle_ijk = 2131558619;

      private layout() {
      }
   }

   public static final class mipmap {
      public static final int ic_action_content_copy = 2131689475;
      public static final int ic_launcher = 2131689472;
      public static final int ic_launcher_foreground = 2131689473;
      public static final int ic_launcher_round = 2131689474;

      private mipmap() {
      }
   }

   public static final class string {
      public static final int add_bookmark = 2131886107;
      public static final int app_name = 2131886109;
      public static final int bookmark = 2131886112;
      public static final int code = 2131886181;
      public static final int history = 2131886299;
      public static final int search_magnet = 2131886432;

      private string() {
      }
   }

   public static final class style {
      public static final int FullScreenActionBarStyle = 2131951934;
      public static final int FullScreenTheme = 2131951935;
      public static final int HalfActivityAnimation = 2131951936;
      public static final int Theme_BolanPro = 2131952207;
      public static final int Theme_BolanPro_Dark = 2131952208;
      public static final int TranslucentFullScreenTheme = 2131952391;
      public static final int TranslucentTheme = 2131952392;
      public static final int video_style_dialog_notice = 2131952750;

      private style() {
      }
   }

   public static final class styleable {
      public static final int[] EnhanceTabLayout = new int[]{2130969639, 2130969642, 2130969643, 2130969653, 2130969655, 2130969657, 2130969660, 2130969661, 2130969663};
      public static final int EnhanceTabLayout_tabIndicatorColor = 0;
      public static final int EnhanceTabLayout_tabIndicatorHeight = 1;
      public static final int EnhanceTabLayout_tabIndicatorWidth = 2;
      public static final int EnhanceTabLayout_tabRippleColor = 3;
      public static final int EnhanceTabLayout_tabSelectTextColor = 4;
      public static final int EnhanceTabLayout_tabSelectedTextSize = 5;
      public static final int EnhanceTabLayout_tabTextColor = 6;
      public static final int EnhanceTabLayout_tabTextSize = 7;
      public static final int EnhanceTabLayout_tab_Mode = 8;

      private styleable() {
      }
   }

   public static final class xml {
      public static final int network_security_config = 2132082688;
      public static final int provider_paths = 2132082690;

      private xml() {
      }
   }
}
