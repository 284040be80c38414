/*
 * Carries a student id and the account_main value, returned by getBalance, as parsed by Gson; both
 * fields are boxed, so an absent key leaves null.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Accounts {

    @SerializedName("account_main")
    @Expose
    private Float account_main;
    @SerializedName("student_id")
    @Expose
    private Integer student_id;

    public Integer getStudent_id() {
        return student_id;
    }

    public Float getBalance() {
        return account_main;
    }
}
