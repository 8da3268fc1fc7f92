package com.lanretro.licensemanager;

public final class Consts {

    /**
     * Response codes: the first seven in the Android Market's order (their ordinals are the
     * Market's raw codes), then the app's own.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR,
        RESULT_CONCURRENT_TRANSACTION_ERROR,
        RESULT_RECEIVE_INTENT_ERROR,
        RESULT_MARKET_NOT_INSTALL_ERROR,
        RESULT_DONUT_MARKET_VERSION_ERROR,
        RESULT_HONEYCOMB_MARKET_VERSION_ERROR,
        RESULT_BIND_MARKET_SERVICE_ERROR,
        RESULT_ANDROID_VERSION_ERROR,
        RESULT_BACKGROUND_DATA_ERROR,
        RESULT_DEVICE_ID_ERROR,
        RESULT_UNKNOWN_ERROR,
        RESULT_MARKET_CONTEXT_IS_NULL_ERROR,
        RESULT_MARKET_SERVICE_IS_NULL_ERROR;

        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }
}
