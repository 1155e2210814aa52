package com.welvilin.sdk.newapi.bean;

/**
 * Field names follow the response keys listed in the comments. Renaming a field can break mapping
 * by name.
 */
public class FloatUpdate {

    /**
     * code : 0
     * result :
     * message :
     */

    private String code;
    private String result;
    private String message;
    /**
     * Stays null when the response has no data object, so callers must check it before reading the
     * icon settings.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * tc_icon_float_status : 1
         * tc_unread_message_count : 0
         */

        private String tc_icon_float_status;
        /**
         * The status arrives as a string ("1" in the sample), while the unread count is numeric.
         */
        private TcIconFloatListBean tc_icon_float_list;
        /**
         * Being a primitive int, the count reads as 0 when the key is absent.
         */
        private int tc_unread_message_count;

        public String getTc_icon_float_status() {
            return tc_icon_float_status;
        }

        public void setTc_icon_float_status(String tc_icon_float_status) {
            this.tc_icon_float_status = tc_icon_float_status;
        }

        public TcIconFloatListBean getTc_icon_float_list() {
            return tc_icon_float_list;
        }

        public void setTc_icon_float_list(TcIconFloatListBean tc_icon_float_list) {
            this.tc_icon_float_list = tc_icon_float_list;
        }

        public int getTc_unread_message_count() {
            return tc_unread_message_count;
        }

        public void setTc_unread_message_count(int tc_unread_message_count) {
            this.tc_unread_message_count = tc_unread_message_count;
        }

        /**
         * Holds four icon strings, one each for the left, right, normal and pressed states of the
         * floating icon.
         */
        public static class TcIconFloatListBean {

            private String tc_icon_float_left;
            private String tc_icon_float_right;
            private String tc_icon_float_normal;
            private String tc_icon_float_press;

            public String getTc_icon_float_left() {
                return tc_icon_float_left;
            }

            public void setTc_icon_float_left(String tc_icon_float_left) {
                this.tc_icon_float_left = tc_icon_float_left;
            }

            public String getTc_icon_float_right() {
                return tc_icon_float_right;
            }

            public void setTc_icon_float_right(String tc_icon_float_right) {
                this.tc_icon_float_right = tc_icon_float_right;
            }

            public String getTc_icon_float_normal() {
                return tc_icon_float_normal;
            }

            public void setTc_icon_float_normal(String tc_icon_float_normal) {
                this.tc_icon_float_normal = tc_icon_float_normal;
            }

            public String getTc_icon_float_press() {
                return tc_icon_float_press;
            }

            public void setTc_icon_float_press(String tc_icon_float_press) {
                this.tc_icon_float_press = tc_icon_float_press;
            }
        }
    }
}
