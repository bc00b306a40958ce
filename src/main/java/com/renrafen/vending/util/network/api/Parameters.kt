/*
 * Holds the string keys that name request parameters and JSON fields across the network layer. The
 * values are the names sent on the wire, so changing one changes what the server receives, while
 * renaming a constant changes nothing on the wire. RequestHelper uses them as query map keys, and
 * BaseRequestContext uses them as Gson field names.
 */
package com.renrafen.vending.util.network.api

const val BRAND_PARAM = "brand"
const val CLIENT_ID_PARAM = "client_id"
const val CLIENT_SECRET_PARAM = "client_secret"
const val SCOPE_PARAM = "scope"
const val GRANT_TYPE_PARAM = "grant_type"
const val USERNAME_PARAM = "username"
const val PASSWORD_PARAM = "password"
const val APP_VERSION_PARAM = "appVersion"
const val APP_KEY_PARAM = "appKey"
const val DEVICE_ID_PARAM = "deviceId"
/**
 * Has the same value as LANGUAGE below. RequestHelper uses this constant and BaseRequestContext
 * uses LANGUAGE, so both send the key language.
 */
const val LANG_PARAM = "language"
const val APP_CRC_PARAM = "appCrc"
const val CLIENT_TS_PARAM = "clientTimestamp"
const val USER_ID_PARAM = "userId"
const val FIRST_LOGIN_PARAM = "firstLogin"
const val HAS_NFC_PARAM = "hasNfc"
const val FB_ID_PARAM = "fbId"
const val OS_PARAM = "os"
const val PHONE_BRAND_PARAM = "phoneBrand"
const val PHONE_MODEL_PARAM = "phoneModel"
/**
 * Written in snake_case like client_id and grant_type, unlike most keys here, which are camelCase.
 * The server sees each key exactly as written.
 */
const val REFRESH_TOKEN_PARAM = "refresh_token"
/**
 * Differs from SESSION_TOKEN_ALT_FRIDGE only in letter case. The two are separate keys, so each
 * request must use the right one.
 */
const val SESSION_TOKEN = "sessiontoken"
const val SESSION_TOKEN_ALT_FRIDGE = "sessionToken"
const val HMS_PARAM = "hasHMS"
const val ACCESS_TOKEN_PARAM = "access_token"
const val INPUT = "input"
const val TYPES = "types"
const val KEY = "key"
/**
 * Duplicates the value of LANG_PARAM; changing only one would make the query map and the Gson body
 * disagree.
 */
const val LANGUAGE = "language"
const val COUNTRY_ISO_CODE_PARAM = "countryIsoCode"
const val PROMO_ID_PARAM = "promoID"
const val ORDER_NUMBER = "orderNumber"
const val BLE_ADDRESSES_PARAM = "bleAddresses"
const val BLE_ADDRESS_PARAM = "bleAddress"
const val BLE_NAME_PARAM = "bleName"
const val BLE_NAME_PREFIX = "bleNamePrefix"
const val STATUS = "status"
const val PRODUCT_TAG = "productTag"
const val NOTIFICATION_ID = "notifId"
const val AUTO_LOGIN_PARAM = "auto"
const val GENERIC_IDENTIFIER = "genericIdentifier"
const val AMOUNT = "amount"
const val FISCAL_CODE_PAGO_PA = "fiscalCodePA"
const val NOTICE_NUMBER_PAGO_PA = "noticeNumber"
const val RETAILER_ID_PARAM = "retailerId"
const val WALLET_BRAND_PARAM = "walletBrand"
const val TUTORIAL_TYPE = "tutorialType"
const val PROD_PRICE = "productPrice"
const val PROD_DISC_PRICE = "productDiscountedPrice"
const val WELFARE_SERVICE_PROFILE_ID = "welfareServiceProfileId"
const val MK_SERIAL_NUMBER = "microMarketSerialNumber"
const val FRIDGE_SERIAL_NUMBER = "fridgeSerialNumber"
const val OFFICE_COD = "officeCod"
const val FRIDGE_OFFICE_COD = "fridgeOfficeCod"
const val ECOMMERCE_OFFICE_CODE = "eCommerceOfficeCod"
const val TYPE = "type"
const val CITY = "city"
const val BREAK_AREA_ID = "breakAreaId"
const val MANUAL_ENTRY = "manualEntry"
const val SELECTED_PAYMENT_METHOD = "selectedPaymentMethod"
const val CLUB_ID = "clubId"
const val EXPIRE_TIME = "productExpireTime"
const val PRODUCT_CODE = "productCod"
const val SERVICE_TYPE = "serviceType"
const val PHONE_NUMBER = "phoneNumber"
const val DELIVERY_MODE = "deliveryMode"
const val SURVEY_LIST_TYPE = "surveyListType"
const val SURVEY_ACCESS_MODE = "surveyAccessMode"
