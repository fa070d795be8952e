package net.melrabex.simplesleep;

public final class R {
  public static final class attr {
    private attr() {}

    public static final int switchText = 2130903997;
  }

  public static final class color {
    private color() {}

    public static final int black = 2131034145;
    public static final int blackgray = 2131034146;
    public static final int darkBackground = 2131034175;
    public static final int darkItemBackground = 2131034176;
    public static final int lightBackground = 2131034225;
    public static final int lightItemBackground = 2131034226;
    public static final int purple_200 = 2131034710;
    public static final int purple_500 = 2131034711;
    public static final int purple_700 = 2131034712;
    public static final int ripple_color = 2131034714;
    public static final int teal_200 = 2131034727;
    public static final int teal_700 = 2131034728;
    public static final int timer_pause_background = 2131034732;
    public static final int timer_pause_text = 2131034733;
    public static final int timer_start_background = 2131034734;
    public static final int timer_start_text = 2131034735;
    public static final int white = 2131034738;
    public static final int whitegray = 2131034739;
  }

  public static final class drawable {
    private drawable() {}

    public static final int effects_ripple = 2131165306;
    public static final int ic_icon_adfree = 2131165310;
    public static final int ic_icon_check = 2131165311;
    public static final int ic_icon_clock = 2131165312;
    public static final int ic_icon_close = 2131165313;
    public static final int ic_icon_morefeatures = 2131165314;
    public static final int ic_icon_pause = 2131165315;
    public static final int ic_icon_stop = 2131165316;
    public static final int ic_launcher_background = 2131165318;
    public static final int ic_launcher_foreground = 2131165319;
    public static final int ic_moon = 2131165323;
    public static final int ic_right_carret = 2131165328;
    public static final int ic_shopping = 2131165329;
  }

  public static final class font {
    private font() {}

    public static final int neco = 2131230720;
    public static final int neco_bold = 2131230721;
    public static final int satoshi = 2131230722;
    public static final int satoshi_bold = 2131230723;
  }

  public static final class id {
    private id() {}

    public static final int actionList = 2131296306;
    public static final int action_icon = 2131296318;
    public static final int action_title = 2131296326;
    public static final int actions_linear = 2131296328;
    public static final int adSpace = 2131296330;
    public static final int ad_app_icon = 2131296331;
    public static final int ad_body = 2131296332;
    public static final int ad_headline = 2131296333;
    public static final int ad_price = 2131296334;
    public static final int cancelButton = 2131296374;
    public static final int cardView = 2131296376;
    public static final int closeButton = 2131296399;
    public static final int imageView = 2131296505;
    public static final int imageView2 = 2131296506;
    public static final int imageView4 = 2131296507;
    public static final int imageView4s = 2131296508;
    public static final int imageView5 = 2131296509;
    public static final int linearLayout = 2131296528;
    public static final int linearLayout2 = 2131296529;
    public static final int primeButton = 2131296628;
    public static final int purchaseButton = 2131296631;
    public static final int setButton = 2131296668;
    public static final int startButton = 2131296698;
    public static final int startText = 2131296700;
    public static final int textView = 2131296738;
    public static final int textView10 = 2131296739;
    public static final int textView11 = 2131296740;
    public static final int textView16 = 2131296741;
    public static final int textView18 = 2131296742;
    public static final int textView1s1 = 2131296743;
    public static final int textView2 = 2131296744;
    public static final int textView3 = 2131296745;
    public static final int textView4 = 2131296746;
    public static final int textView5 = 2131296747;
    public static final int textView6 = 2131296748;
    public static final int textView61 = 2131296749;
    public static final int textView7 = 2131296750;
    public static final int textView8 = 2131296751;
    public static final int textView9 = 2131296752;
    public static final int textViews10 = 2131296753;
    public static final int timeChooserHourPicker = 2131296764;
    public static final int timeChooserLayout = 2131296765;
    public static final int timeChooserMinutePicker = 2131296766;
    public static final int timeChooserSecondPicker = 2131296767;
    public static final int timeChooserView = 2131296768;
  }

  public static final class layout {
    private layout() {}

    public static final int actions_item = 2131492892;
    public static final int activity_actions = 2131492893;
    public static final int activity_main = 2131492894;
    public static final int activity_prime = 2131492895;
    public static final int dialog_prime = 2131492914;
    public static final int view_native_ad = 2131492990;
    public static final int view_time_chooser = 2131492991;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 2131558400;
    public static final int ic_launcher_foreground = 2131558401;
    public static final int ic_launcher_round = 2131558402;
  }

  public static final class string {
    private string() {}

    public static final int admin_service_description = 2131689499;
    public static final int admin_service_title = 2131689500;
    public static final int app_name = 2131689502;
    public static final int native_ad_unit_id = 2131689612;
    public static final int purchase_button = 2131689625;
  }

  public static final class style {
    private style() {}

    public static final int NumberPickerTheme = 2131755300;
    public static final int Theme_SimpleSleep = 2131755615;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] TimeChooserView = { 2130903997 };
    public static final int TimeChooserView_switchText = 0;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 2131886080;
    public static final int data_extraction_rules = 2131886081;
    public static final int device_admin_sample = 2131886082;
  }
}
