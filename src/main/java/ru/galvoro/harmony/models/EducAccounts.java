/*
 * Holds a contract id, a student id, a student name and a balance, all read by Gson from
 * snake_case keys; the numeric fields are boxed, so each getter can return null when its key is
 * missing.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EducAccounts {

    @SerializedName("contract_id")
    @Expose
    private Integer contract_id;
    @SerializedName("student_id")
    @Expose
    private Integer student_id;
    @SerializedName("student_name")
    @Expose
    private String student_name;
    @SerializedName("balance")
    @Expose
    private Float balance;

    public Integer getContractId() {
        return contract_id;
    }

    public Integer getStudentId() {
        return student_id;
    }

    public String getStudentName() {
        return student_name;
    }

    public Float getBalance() {
        return balance;
    }
}
