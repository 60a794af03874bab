package by.cyleza.marketplace;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int ic_launcher_background = 0x7f050041;

    public static int purple_200 = 0x7f050058;

    public static int purple_500 = 0x7f050059;

    public static int purple_700 = 0x7f05005a;

    public static int splash_background = 0x7f050061;

    public static int teal_200 = 0x7f050068;

    public static int teal_700 = 0x7f050069;

    public static int white = 0x7f05006e;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f070074;

    public static int ic_logo = 0x7f070075;

    public static int splash_background = 0x7f070084;

    public static int splash_image = 0x7f070085;

    public static int splash_screen = 0x7f070086;
  }

  public static final class layout {
    private layout() {}

    public static int activity_splash = 0x7f0b001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_foreground = 0x7f0c0001;

    public static int ic_launcher_round = 0x7f0c0002;
  }

  public static final class string {
    private string() {}

    public static int ai_placeholder = 0x7f0e001b;

    public static int ai_send = 0x7f0e001c;

    public static int ai_title = 0x7f0e001d;

    public static int app_name = 0x7f0e001f;

    public static int back = 0x7f0e0020;

    public static int cancel = 0x7f0e0028;

    public static int cart_add_to_cart = 0x7f0e0029;

    public static int cart_checkout = 0x7f0e002a;

    public static int cart_empty = 0x7f0e002b;

    public static int cart_empty_desc = 0x7f0e002c;

    public static int cart_item_count = 0x7f0e002d;

    public static int cart_title = 0x7f0e002e;

    public static int cart_total = 0x7f0e002f;

    public static int checkout_additional_services = 0x7f0e0030;

    public static int checkout_address = 0x7f0e0031;

    public static int checkout_agree_terms = 0x7f0e0032;

    public static int checkout_assembly = 0x7f0e014c;

    public static int checkout_certification = 0x7f0e0033;

    public static int checkout_company_name = 0x7f0e0034;

    public static int checkout_confirm = 0x7f0e0035;

    public static int checkout_country = 0x7f0e0036;

    public static int checkout_customs = 0x7f0e0037;

    public static int checkout_declaration = 0x7f0e0038;

    public static int checkout_delivery = 0x7f0e0039;

    public static int checkout_delivery_calc = 0x7f0e003a;

    public static int checkout_delivery_delivery = 0x7f0e014d;

    public static int checkout_delivery_method = 0x7f0e003b;

    public static int checkout_delivery_pickup = 0x7f0e014e;

    public static int checkout_email = 0x7f0e003c;

    public static int checkout_first_name = 0x7f0e003d;

    public static int checkout_installation = 0x7f0e014f;

    public static int checkout_last_name = 0x7f0e003e;

    public static int checkout_manager_contact = 0x7f0e003f;

    public static int checkout_order_info = 0x7f0e0150;

    public static int checkout_order_note = 0x7f0e0040;

    public static int checkout_pay_now = 0x7f0e0151;

    public static int checkout_payment_cod = 0x7f0e0152;

    public static int checkout_payment_details = 0x7f0e0041;

    public static int checkout_payment_direct = 0x7f0e0042;

    public static int checkout_payment_invoice = 0x7f0e0153;

    public static int checkout_payment_method = 0x7f0e0043;

    public static int checkout_payment_platform = 0x7f0e0044;

    public static int checkout_personal_data = 0x7f0e0154;

    public static int checkout_phone = 0x7f0e0045;

    public static int checkout_pickup = 0x7f0e0046;

    public static int checkout_pickup_free = 0x7f0e0047;

    public static int checkout_processing = 0x7f0e0048;

    public static int checkout_success_ok = 0x7f0e0155;

    public static int checkout_success_title = 0x7f0e0156;

    public static int checkout_title = 0x7f0e0049;

    public static int checkout_total = 0x7f0e004a;

    public static int checkout_unp = 0x7f0e004b;

    public static int checkout_unp_hint = 0x7f0e004c;

    public static int checkout_your_order = 0x7f0e004d;

    public static int delete = 0x7f0e0064;

    public static int error = 0x7f0e0066;

    public static int favorites_empty = 0x7f0e0067;

    public static int favorites_empty_desc = 0x7f0e0068;

    public static int favorites_title = 0x7f0e0069;

    public static int gcm_defaultSenderId = 0x7f0e006b;

    public static int google_api_key = 0x7f0e006c;

    public static int google_app_id = 0x7f0e006d;

    public static int google_crash_reporting_api_key = 0x7f0e006e;

    public static int google_storage_bucket = 0x7f0e006f;

    public static int lang_changed = 0x7f0e0072;

    public static int lang_chinese = 0x7f0e0073;

    public static int lang_english = 0x7f0e0074;

    public static int lang_russian = 0x7f0e0075;

    public static int loading = 0x7f0e0076;

    public static int loading_error = 0x7f0e0077;

    public static int login_button = 0x7f0e0078;

    public static int login_required_message = 0x7f0e0079;

    public static int login_required_title = 0x7f0e007a;

    public static int messages_clear = 0x7f0e00b3;

    public static int messages_empty = 0x7f0e00b4;

    public static int messages_empty_desc = 0x7f0e00b5;

    public static int messages_title = 0x7f0e00b6;

    public static int messages_unread = 0x7f0e00b7;

    public static int nav_cart = 0x7f0e00b8;

    public static int nav_catalog = 0x7f0e00b9;

    public static int nav_messages = 0x7f0e00ba;

    public static int nav_profile = 0x7f0e00bb;

    public static int no = 0x7f0e00bd;

    public static int ok = 0x7f0e00bf;

    public static int orders_all = 0x7f0e00c0;

    public static int orders_completed = 0x7f0e00c1;

    public static int orders_empty = 0x7f0e00c2;

    public static int orders_pending = 0x7f0e00c3;

    public static int orders_shipped = 0x7f0e00c4;

    public static int orders_title = 0x7f0e00c5;

    public static int page_not_found = 0x7f0e00c6;

    public static int product_added_to_cart = 0x7f0e00c7;

    public static int product_description = 0x7f0e00c8;

    public static int product_favorite = 0x7f0e00c9;

    public static int product_in_stock = 0x7f0e00ca;

    public static int product_message = 0x7f0e00cb;

    public static int product_min_order = 0x7f0e00cc;

    public static int product_no_description = 0x7f0e00cd;

    public static int product_no_image = 0x7f0e00ce;

    public static int product_quantity = 0x7f0e00cf;

    public static int product_recommended = 0x7f0e00d0;

    public static int product_share = 0x7f0e00d1;

    public static int product_shop = 0x7f0e00d2;

    public static int profile_agree_terms = 0x7f0e00d3;

    public static int profile_agree_terms_label = 0x7f0e00d4;

    public static int profile_back_to_login = 0x7f0e0157;

    public static int profile_bank_details = 0x7f0e00d5;

    public static int profile_bank_details_hint = 0x7f0e00d6;

    public static int profile_business_license = 0x7f0e00d7;

    public static int profile_business_license_hint = 0x7f0e00d8;

    public static int profile_company_name = 0x7f0e00d9;

    public static int profile_company_name_hint = 0x7f0e00da;

    public static int profile_confirm_password = 0x7f0e0158;

    public static int profile_confirm_password_hint = 0x7f0e0159;

    public static int profile_contact_person = 0x7f0e00db;

    public static int profile_contact_person_hint = 0x7f0e00dc;

    public static int profile_country = 0x7f0e015a;

    public static int profile_country_by = 0x7f0e00dd;

    public static int profile_country_cn = 0x7f0e00de;

    public static int profile_country_hint = 0x7f0e00df;

    public static int profile_country_label = 0x7f0e00e0;

    public static int profile_country_ru = 0x7f0e00e1;

    public static int profile_delivery = 0x7f0e00e2;

    public static int profile_delivery_development = 0x7f0e00e3;

    public static int profile_documents = 0x7f0e00e4;

    public static int profile_documents_development = 0x7f0e00e5;

    public static int profile_email = 0x7f0e00e6;

    public static int profile_error = 0x7f0e015b;

    public static int profile_error_company_name_chars = 0x7f0e00e7;

    public static int profile_error_company_name_latin = 0x7f0e00e8;

    public static int profile_error_email = 0x7f0e00e9;

    public static int profile_error_inn = 0x7f0e00ea;

    public static int profile_error_kpp = 0x7f0e00eb;

    public static int profile_error_passwords_match = 0x7f0e00ec;

    public static int profile_error_required = 0x7f0e00ed;

    public static int profile_error_unp = 0x7f0e00ee;

    public static int profile_favorites = 0x7f0e00ef;

    public static int profile_forgot_password = 0x7f0e00f0;

    public static int profile_have_account = 0x7f0e00f1;

    public static int profile_inn = 0x7f0e00f2;

    public static int profile_inn_hint = 0x7f0e00f3;

    public static int profile_kpp = 0x7f0e00f4;

    public static int profile_kpp_hint = 0x7f0e00f5;

    public static int profile_legal_address = 0x7f0e00f6;

    public static int profile_legal_address_hint = 0x7f0e00f7;

    public static int profile_login = 0x7f0e00f8;

    public static int profile_login_button = 0x7f0e015c;

    public static int profile_login_hint = 0x7f0e015d;

    public static int profile_login_link = 0x7f0e00f9;

    public static int profile_logout = 0x7f0e00fa;

    public static int profile_orders = 0x7f0e00fb;

    public static int profile_password = 0x7f0e00fc;

    public static int profile_password_confirm = 0x7f0e00fd;

    public static int profile_password_confirm_hint = 0x7f0e00fe;

    public static int profile_password_hint = 0x7f0e015e;

    public static int profile_password_min_length = 0x7f0e00ff;

    public static int profile_phone = 0x7f0e0100;

    public static int profile_phone_hint = 0x7f0e0101;

    public static int profile_register = 0x7f0e0102;

    public static int profile_register_account = 0x7f0e0103;

    public static int profile_register_button = 0x7f0e015f;

    public static int profile_register_redirect = 0x7f0e0104;

    public static int profile_register_success = 0x7f0e0105;

    public static int profile_register_title = 0x7f0e0106;

    public static int profile_remember = 0x7f0e0107;

    public static int profile_success = 0x7f0e0160;

    public static int profile_terms_required = 0x7f0e0108;

    public static int profile_title = 0x7f0e0109;

    public static int profile_unp = 0x7f0e010a;

    public static int profile_unp_hint = 0x7f0e010b;

    public static int profile_user_type = 0x7f0e0161;

    public static int profile_user_type_customer = 0x7f0e010c;

    public static int profile_user_type_hint = 0x7f0e010d;

    public static int profile_user_type_label = 0x7f0e010e;

    public static int profile_user_type_vendor = 0x7f0e010f;

    public static int profile_wechat = 0x7f0e0110;

    public static int profile_wechat_hint = 0x7f0e0111;

    public static int project_id = 0x7f0e0112;

    public static int register_button = 0x7f0e0115;

    public static int retry = 0x7f0e0116;

    public static int save = 0x7f0e0117;

    public static int search_hint = 0x7f0e0118;

    public static int search_loading = 0x7f0e0119;

    public static int search_no_results = 0x7f0e011b;

    public static int search_results = 0x7f0e011c;

    public static int settings_cancel = 0x7f0e011e;

    public static int settings_change_email = 0x7f0e011f;

    public static int settings_change_name = 0x7f0e0120;

    public static int settings_change_password = 0x7f0e0121;

    public static int settings_language = 0x7f0e0122;

    public static int settings_new_email = 0x7f0e0123;

    public static int settings_new_name = 0x7f0e0124;

    public static int settings_new_password = 0x7f0e0125;

    public static int settings_old_password = 0x7f0e0126;

    public static int settings_profile = 0x7f0e0127;

    public static int settings_save = 0x7f0e0128;

    public static int settings_title = 0x7f0e0129;

    public static int settings_version = 0x7f0e012a;

    public static int vendor_order_customer = 0x7f0e0134;

    public static int vendor_order_delivered = 0x7f0e0135;

    public static int vendor_order_number = 0x7f0e0136;

    public static int vendor_order_processing = 0x7f0e0137;

    public static int vendor_order_waiting = 0x7f0e0138;

    public static int vendor_orders_empty = 0x7f0e0139;

    public static int vendor_orders_title = 0x7f0e013a;

    public static int vendor_products_add_hint = 0x7f0e013b;

    public static int vendor_products_empty = 0x7f0e013c;

    public static int vendor_products_sku = 0x7f0e013d;

    public static int vendor_products_status = 0x7f0e013e;

    public static int vendor_products_title = 0x7f0e013f;

    public static int vendor_stats_new = 0x7f0e0140;

    public static int vendor_stats_popular = 0x7f0e0141;

    public static int vendor_stats_product = 0x7f0e0142;

    public static int vendor_stats_products = 0x7f0e0143;

    public static int vendor_stats_title = 0x7f0e0144;

    public static int vendor_stats_unique = 0x7f0e0145;

    public static int vendor_stats_views = 0x7f0e0146;

    public static int vendor_tariff_current = 0x7f0e0147;

    public static int vendor_tariff_select = 0x7f0e0148;

    public static int vendor_tariffs_available = 0x7f0e0149;

    public static int vendor_tariffs_title = 0x7f0e014a;

    public static int yes = 0x7f0e014b;
  }

  public static final class style {
    private style() {}

    public static int Theme_TFSRMarketplace = 0x7f0f0117;

    public static int Theme_TFSRMarketplace_Splash = 0x7f0f0118;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f110000;

    public static int data_extraction_rules = 0x7f110001;

    public static int file_paths = 0x7f110002;
  }
}
