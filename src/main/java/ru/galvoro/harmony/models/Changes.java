/*
 * Gson-mapped entry with a class name, a status flag, a date and a text. The date is a primitive
 * int, so a missing key gives 0, while a missing status gives null.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Changes {

    @SerializedName("classname")
    @Expose
    private String classname;
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("date")
    @Expose
    private int date;
    @SerializedName("text")
    @Expose
    private String text;

    public String getClassname() {
        return classname;
    }

    public Boolean getStatus() {
        return status;
    }

    public int getDate() {
        return date;
    }

    public String getText() {
        return text;
    }
}
