/*
 * Holds a notifications answer as Gson reads it: an auth flag and a list of entries, each with a
 * title, a numeric date, a message, a numeric type and a free data string.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Notifications {

    /**
     * Boxed, so it is null when the key is missing, and unboxing it then throws.
     */
    @SerializedName("auth")
    @Expose
    private Boolean auth;
    @SerializedName("notification")
    @Expose
    private List<Notification> notification;

    public Boolean getAuth() {
        return auth;
    }

    public List<Notification> getNotification() {
        return notification;
    }

    public class Notification {

        @SerializedName("title")
        @Expose
        private String title;
        /**
         * Unlike News, the date is a number here, and an absent key leaves it null.
         */
        @SerializedName("date")
        @Expose
        private Integer date;
        @SerializedName("message")
        @Expose
        private String message;
        @SerializedName("type")
        @Expose
        private Integer type;
        @SerializedName("data")
        @Expose
        private String data;

        public String getTitle() {
            return title;
        }

        public Integer getDate() {
            return date;
        }

        public String getMessage() {
            return message;
        }

        public Integer getType() {
            return type;
        }

        public String getData() {
            return data;
        }
    }
}
