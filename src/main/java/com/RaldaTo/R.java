package com.RaldaTo;

public final class R {
  private R() {}

  public static final class color {
	private color() {}
	public static final int Liberty1 = 0x7f060001;
    public static final int HoloBlue = 0x7f060000;
    public static final int actionbar_background = 0x7f06001d;
    public static final int actionbar_item_background_normal = 0x7f06001e;
    public static final int actionbar_item_background_pressed = 0x7f06001f;
    public static final int ampm_text_color = 0x7f060025;
    public static final int bg_touch = 0x7f060033;
    public static final int black = 0x7f060035;
    public static final int blue = 0x7f060039;
    public static final int calendar_header = 0x7f060047;
    public static final int circle_background = 0x7f06004a;
    public static final int comment_yellow = 0x7f06004b;
    public static final int darker_blue = 0x7f060053;
    public static final int date_picker_text_normal = 0x7f060066;
    public static final int date_picker_view_animator = 0x7f060067;
    public static final int done_text_color_disabled = 0x7f06007c;
    public static final int done_text_color_normal = 0x7f06007d;
    public static final int drawer_menu_item_background_normal = 0x7f060095;
    public static final int drawer_menu_item_background_pressed = 0x7f060096;
    public static final int edittext_hint_color = 0x7f060098;
    public static final int gblue2 = 0x7f0600a2;
    public static final int ggreen = 0x7f0600a3;
    public static final int gold = 0x7f0600a5;
    public static final int gray = 0x7f0600a7;
    public static final int grayslate = 0x7f0600a8;
    public static final int graywhite = 0x7f0600a9;
    public static final int green = 0x7f0600aa;
    public static final int icon_bad = 0x7f0600b8;
    public static final int icon_bad2 = 0x7f0600b9;
    public static final int icon_good = 0x7f0600ba;
    public static final int icon_good2 = 0x7f0600bb;
    public static final int lemonyellow = 0x7f0600c4;
    public static final int light_gray = 0x7f0600c5;
    public static final int lightblue = 0x7f0600c6;
    public static final int lightest_gray = 0x7f0600c9;
    public static final int line_background = 0x7f0600d8;
    public static final int link_color = 0x7f0600da;
    public static final int list_divider_color = 0x7f0600db;
    public static final int list_item_background_normal = 0x7f0600dc;
    public static final int list_item_background_pressed = 0x7f0600dd;
    public static final int main_background = 0x7f0600df;
    public static final int main_black = 0x7f0600e0;
    public static final int main_gray = 0x7f0600e1;
    public static final int main_green = 0x7f0600e2;
    public static final int main_link_text_color = 0x7f0600e3;
    public static final int main_purple = 0x7f0600e4;
    public static final int mainblue = 0x7f0600e5;
    public static final int maingreen = 0x7f0600e6;
    public static final int my_information_option_pressed = 0x7f060101;
    public static final int numbers_text_color = 0x7f060107;
    public static final int orange = 0x7f06010b;
    public static final int pink = 0x7f060115;
    public static final int project_detail_item = 0x7f060123;
    public static final int project_listitem_description = 0x7f060124;
    public static final int project_listitem_someinfo = 0x7f060125;
    public static final int project_listitem_title = 0x7f060126;
    public static final int purple = 0x7f060127;
    public static final int qqblue = 0x7f060128;
    public static final int red = 0x7f060129;
    public static final int spinner_background = 0x7f060140;
    public static final int spinner_background_press = 0x7f060141;
    public static final int swiperefresh_color1 = 0x7f060144;
    public static final int swiperefresh_color2 = 0x7f060145;
    public static final int swiperefresh_color3 = 0x7f060146;
    public static final int swiperefresh_color4 = 0x7f060147;
    public static final int teamlist_item_background_normal = 0x7f060150;
    public static final int text_color_account_info = 0x7f060152;
    public static final int text_dark = 0x7f060153;
    public static final int text_light = 0x7f060154;
    public static final int textblack = 0x7f060155;
    public static final int timeline_clickable_text_highlighted_background = 0x7f060157;
    public static final int transparent = 0x7f06015c;
    public static final int transparent_black = 0x7f06015d;
    public static final int tweet_bg = 0x7f06015f;
    public static final int tweet_item_bg = 0x7f060160;
    public static final int tweet_item_border = 0x7f060161;
    public static final int tweet_time_platform = 0x7f060162;
    public static final int ui_dialog_divider = 0x7f06017c;
    public static final int ui_dialog_list_text = 0x7f06017d;
    public static final int white = 0x7f06018e;
    public static final int white40 = 0x7f06018f;
    public static final int window_background = 0x7f060198;
    public static final int window_bg = 0x7f060199;
    public static final int yellow = 0x7f06019a;
  }

  public static final class string {
	private string() {}
    public static final int icon_bad = 0x7f1100c9;
    public static final int icon_car = 0x7f1100ca;
    public static final int icon_car2 = 0x7f1100cb;
    public static final int icon_che = 0x7f1100cc;
    public static final int icon_dec = 0x7f1100cd;
    public static final int icon_good = 0x7f1100ce;
    public static final int icon_heart = 0x7f1100cf;
    public static final int icon_hurt = 0x7f1100d0;
    public static final int icon_hurt2 = 0x7f1100d1;
    public static final int icon_hurt3 = 0x7f1100d2;
    public static final int icon_hurt4 = 0x7f1100d3;
    public static final int icon_inc = 0x7f1100d4;
    public static final int icon_jianghao = 0x7f1100d5;
    public static final int icon_jiaohao = 0x7f1100d6;
    public static final int icon_jiashi = 0x7f1100d7;
    public static final int icon_left = 0x7f1100d8;
    public static final int icon_map = 0x7f1100d9;
    public static final int icon_menu = 0x7f1100da;
    public static final int icon_personal = 0x7f1100db;
    public static final int icon_ri = 0x7f1100dc;
    public static final int icon_right = 0x7f1100dd;
  }

  public static final class style {
	private style() {}
    public static final int AppBaseTheme = 0x7f120014;
    public static final int AppTheme = 0x7f120019;
  }
}
