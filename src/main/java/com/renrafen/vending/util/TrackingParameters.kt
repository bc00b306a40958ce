/*
 * Holds the string keys used for screen tracking and for event counters as compile-time constants
 * in one singleton object, grouped by screen or flow with section comments. There are no methods
 * and no mutable state; callers refer to a key by its constant name, while the string value is the
 * text any consumer of the key sees. Values are lowercase snake_case, and in several places a
 * value's wording differs from its constant's name, so lookups by stored text must use the value.
 */
package com.renrafen.vending.util

/**
 * Holds only const vals with no initialization logic. Because const vals are inlined into the
 * calling code at compile time, changing a value takes effect only once every caller is
 * recompiled.
 */
object TrackingParameters {

    // screen tracking
    const val SCREEN_NAME = "screen_name"
    const val SCREEN_CLASS = "screen_class"
    /**
     * The unit appears only in the key text; nothing here measures or converts time.
     */
    const val TIME_ELAPSED_IN_SECONDS = "time_elapsed_in_seconds"

    /* ==================================
     EVENTS
    ================================== */

    // WELCOME
    const val WELCOME_CONTINUE_COUNT = "welcome_continue_count"
    /**
     * The constant name is spelled EMTPY while its value spells empty. Code must reference the
     * name exactly as written, and text searches for the stored key must use the value's spelling.
     */
    const val WELCOME_EMTPY_INPUT_FIELD_COUNT = "welcome_empty_input_field_count"
    const val WELCOME_INVALID_PHONE_NO_COUNT = "welcome_invalid_phone_no_count"
    const val WELCOME_ACCESS_PROBLEMS_COUNT = "welcome_access_problems_count"
    /**
     * The value spells the word differently from the constant name, so a text search for biometric
     * will not find this stored key.
     */
    const val WELCOME_BIOMETRIC_COUNT = "welcome_bioemtric_count"

    // LOGIN
    const val LOGIN_SAFETY_CODE_CONTINUE_COUNT = "login_safety_code_continue_count"
    const val LOGIN_SAFETY_CODE_PRESS_HERE_COUNT = "login_safety_code_press_here_count"
    const val LOGIN_SAFETY_CODE_WRONG_TYPED_COUNT = "login_safety_code_wrong_typed_count"
    const val LOGIN_SAFETY_CODE_EMPTY_CONTINUE_COUNT =
        "login_safety_code_empty_continue_count"
    const val LOGIN_SAFETY_CODE_BACK_COUNT = "login_safety_code_back_count"

    // SEND PINCODE
    const val SEND_PINCODE_OPEN_EMAIL_COUNT = "send_pincode_open_email_count"
    const val SEND_PINCODE_SEND_AGAIN_COUNT = "send_pincode_send_again_count"
    const val SEND_PINCODE_FORCE_SMS_COUNT = "send_pincode_force_sms_count"
    const val SEND_PINCODE_INSERT_CODE_MANUALLY_COUNT =
        "send_pincode_insert_code_manually_count"
    const val SEND_PINCODE_BACK_COUNT = "send_pincode_back_count"

    // VALIDATE OTP
    const val VALIDATE_OTP_CONTINUE_COUNT = "validate_otp_continue_count"
    const val VALIDATE_OTP_ERROR_TYPING_OTP_COUNT =
        "validate_otp_error_typing_otp_count"
    const val VALIDATE_OTP_EMTPY_INPUT_FIELD_COUNT =
        "validate_otp_empty_input_field_count"
    const val VALIDATE_OTP_SEND_OTP_AGAIN_COUNT =
        "validate_otp_send_otp_again_count"
    const val VALIDATE_OTP_BACK_COUNT = "validate_otp_back_count"

    // COMPLETE PROFILE
    const val COMPLETE_PROFILE_CONTINUE_COUNT =
        "complete_profile_continue_count"
    const val COMPLETE_PROFILE_EMPTY_NAME_COUNT =
        "complete_profile_empty_name_count"
    const val COMPLETE_PROFILE_EMPTY_SURNAME_COUNT =
        "complete_profile_empty_surname_count"
    const val COMPLETE_PROFILE_EMPTY_EMAIL_COUNT =
        "complete_profile_empty_email_count"
    const val COMPLETE_PROFILE_ERROR_TYPING_NAME_COUNT =
        "complete_profile_error_typing_name_count"
    const val COMPLETE_PROFILE_ERROR_TYPING_SURNAME_COUNT =
        "complete_profile_error_typing_surname_count"
    const val COMPLETE_PROFILE_ERROR_TYPING_EMAIL_COUNT =
        "complete_profile_error_typing_email_count"
    const val COMPLETE_PROFILE_EXIT_COUNT = "complete_profile_exit_count"

    // VERIFY EMAIL
    const val VERIFY_EMAIL_OPEN_EMAIL_COUNT = "verify_email_open_email_count"
    const val VERIFY_EMAIL_SEND_AGAIN_COUNT = "verify_email_send_again_count"
    const val VERIFY_EMAIL_MANUAL_INSERT_COUNT =
        "verify_email_manual_insert_count"
    const val VERIFY_EMAIL_BACK_COUNT = "verify_email_back_count"

    // VERIFY EMAIL CONFIRM PIN
    const val VERIFIY_EMAIL_CONFIRMPIN_CONFIRM_COUNT =
        "verify_email_confirmpin_confirm_count"
    const val VERIFY_EMAIL_CONFIRMPIN_SEND_PINCODE_AGAIN_COUNT =
        "verify_email_confirmpin_send_pincode_again_count"
    /**
     * The value includes an error_ segment that the constant name lacks.
     */
    const val VERIFY_EMAIL_CONFIRMPIN_EMPTY_INPUT_FIELD_COUNT =
        "verify_email_confirmpin_error_empty_input_field_count"
    const val VERIFY_EMAIL_CONFIRMPIN_ERROR_TYPING_OTP_COUNT =
        "verify_email_confirmpin_error_typing_otp_count"
    const val VERIFY_EMAIL_CONFIRMPIN_BACK_COUNT =
        "verify_email_confirmpin_back_count"

    // SAFETY CODE - INSERT
    const val SAFETY_CODE_INSERT_CONTINUE_COUNT =
        "safety_code_insert_continue_count"
    const val SAFETY_CODE_INSERT_EMTPY_INPUT_FIELD_COUNT =
        "safety_code_insert_empty_input_field_count"
    const val SAFETY_CODE_INSERT_TYPED_ERROR_COUNT =
        "safety_code_insert_typed_error_count"
    const val SAFETY_CODE_INSERT_TOO_SIMPLE_COUNT =
        "safety_code_insert_too_simple_count"

    // SAFETY CODE - CONFIRM
    const val SAFETY_CODE_CONFIRM_CONTINUE_COUNT =
        "safety_code_confirm_continue_count"
    const val SAFETY_CODE_CONFIRM_TYPED_ERROR_COUNT =
        "safety_code_confirm_typed_error_count"
    const val SAFETY_CODE_CONFIRM_EMTPY_INPUT_FIELD_COUNT =
        "safety_code_confirm_empty_input_field_count"
    /**
     * The value contains an empty segment that the constant name does not mention.
     */
    const val SAFETY_CODE_CONFIRM_BACK_COUNT =
        "safety_code_confirm_empty_back_count"

    // VALIDATE FIELDS
    const val VALIDATE_FIELDS_ERROR_COUNT = "validate_fields_error_count"

    // BIRTHDAY
    const val BIRTHDAY_BACK_COUNT = "birthday_back_count"
    /**
     * The value refers to an empty input field rather than to a set action, and the next
     * constant's value adds a dateofbirth segment.
     */
    const val BIRTHDAY_EMPTY_SET_COUNT = "birthday_empty_input_field_count"
    const val BIRTHDAY_INVALID_SET_COUNT =
        "birthday_invalid_dateofbirth_set_count"
    const val BIRTHDAY_DATE_SET_COUNT = "birthday_dateofbirth_set_count"
    const val BIRTHDAY_CONTINUE_COUNT = "birthday_continue_count"
    const val BIRTHDAY_NO_TC_COUNT = "birthday_no_tc_count"
    const val BIRTHDAY_NO_PP_COUNT = "birthday_no_pp_count"

    // BIOMETRICS
    const val BIOMETRIC_CONFIRM_COUNT = "biometric_confirm_count"
    const val BIOMETRIC_DENY_COUNT = "biometric_deny_count"

    // FAQ
    const val FAQ_ACCESS_COUNT = "faq_access_count"
    const val FAQ_PIN_NOT_RECEIVED_COUNT = "faq_pin_not_received_count"
    const val FAQ_PIN_FORGOTTEN_COUNT = "faq_pin_forgotten_count"
    /**
     * The value is the shorter faq_email_count, with no mention of confirmation.
     */
    const val FAQ_MAIL_CONFIRMATION_COUNT = "faq_email_count"
    const val FAQ_HUAWEI_COUNT = "faq_huawei_count"
    const val FAQ_REGISTER_COUNT = "faq_register_count"
    const val FAQ_CONNECT_VM_COUNT = "faq_connect_vm_count"
    const val FAQ_MIN_OS_COUNT = "faq_min_os_count"
    /**
     * The value inserts access_ between the faq prefix and social.
     */
    const val FAQ_SOCIAL_COUNT = "faq_access_social_count"
    const val FAQ_BACK_COUNT = "faq_back_count"

    // TERMS
    const val TERMS_CLOSE_COUNT = "terms_close_click"

    // RECHARGE
    const val RECHARGE_CLOSE_COUNT = "recharge_close_click"
    const val RECHARGE_CLICK = "recharge_click"
    /**
     * These keys carry no screen prefix in either name or value. Every screen that uses one shares
     * the same key, so counts from different screens cannot be separated by key alone.
     */
    const val PROCEED_CLICK = "proceed_click"
    const val ACCEPT_CLICK = "accept_click"
    const val CLOSE_COUNT = "close_click"
    const val PROCEED_CLOSE_COUNT = "proceed_close_click"
    const val MANUAL_INSERT_COUNT = "manual_insert_click"

    // VM INTERACTIONS
    const val CONFIRM_CLICK = "confirm_click"
    const val CONTINUE_CLICK = "continue_click"
    const val QR_SCAN_OK = "qr_scanned_ok"
    const val QR_SCAN_KO = "qr_scanned_ko"

    // Home Banners
    const val ECOMMERCE_HOME_BANNER_CLICK = "ecommerce_home_banner_click"
    const val PAGO_PA_HOME_BANNER_CLICK = "pago_pa_home_banner_click"
    const val ECOMMERCE_MY_ORDERS_CLICK = "ecommerce_my_orders_click"
    const val ECOMMERCE_SERVICES_BANNER_CLICK =
        "ecommerce_services_banner_click"
    const val ECOMMERCE_SEARCH_BAR_CLICK = "ecommerce_search_bar_click"
    const val ECOMMERCE_PRODUCT_CARD_CLICK = "ecommerce_product_card_click"
    const val ECOMMERCE_EDIT_CLICK = "ecommerce_edit_click"
    /**
     * The constant name says PAGO_BA, but the value says pago_pa.
     */
    const val PAGO_BA_SERVICES_BANNER_CLICK = "pago_pa_services_banner_click"

    // Cart
    const val ECOMMERCE_CHECKOUT_ADDRESS_EDIT_CLICK =
        "modify_address_count"
    const val ECOMMERCE_REMOVE_CARD_CLICK = "remove_click_count"
    /**
     * This value is the same string as ECOMMERCE_REMOVE_CARD_CLICK above, so the two events cannot
     * be told apart by key.
     */
    const val ECOMMERCE_DELETE_CART_CLICK = "remove_click_count"
    const val ECOMMERCE_REFRESH_CART_CLICK = "refresh_click_count"
    const val ECOMMERCE_BACK_CART_CLICK = "cart_back_button_pressed"
    const val ECOMMERCE_GO_TO_CART_CLICK = "go_to_cart_click_count"
    const val ECOMMERCE_GO_TO_CHECKOUT_CART_CLICK =
        "go_to_checkout_click_count"
    const val ECOMMERCE_REMOVE_DETAILS_CLICK = "remove_product_count"
    /**
     * This value is the same string as ECOMMERCE_REFRESH_CART_CLICK, so both constants record
     * under one key.
     */
    const val ECOMMERCE_REFRESH_CARD_CLICK = "refresh_click_count"
    const val ECOMMERCE_GO_TO_CART_DETAILS_CLICK =
        "go_to_cart_click_count"
    const val ECOMMERCE_ADD_TO_CART_DETAILS_CLICK =
        "modify_product_count"

    /**
     * These values name a choice, such as a delivery or payment option, and carry no _click or
     * _count suffix, unlike the constant names.
     */
    const val ECOMMERCE_PICKUP_ADDRESS_CLICK = "pickup_point"
    const val ECOMMERCE_CUSTOM_ADDRESS_CLICK = "custom_address"

    const val ECOMMERCE_PAYMENT_METHOD_CREDIT_CARD_CLICK = "credit_card"
    const val ECOMMERCE_PAYMENT_METHOD_WALLET_CLICK = "wallet"
    const val ECOMMERCE_PAYMENT_METHOD_CATERING_CLICK = "catering"

}
