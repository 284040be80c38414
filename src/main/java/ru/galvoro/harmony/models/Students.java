/*
 * Gson-mapped student id, name and account_main value, the last returned by getBalance; unlike
 * Auth.Students, this type uses boxed fields, so absent keys give null.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Students {

    @SerializedName("student_id")
    @Expose
    private Integer student_id;
    @SerializedName("student_name")
    @Expose
    private String student_name;
    @SerializedName("account_main")
    @Expose
    private Float account_main;

    public Integer getStudent_id() {
        return student_id;
    }

    public String getStudentName() {
        return student_name;
    }

    public Float getBalance() {
        return account_main;
    }
}
