/*
 * One student row with an id, a name and an integer status, filled by Gson; all three can be null,
 * so the status needs a null check before unboxing.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EducTeacher {

    @SerializedName("student_id")
    @Expose
    private Integer student_id;
    @SerializedName("student_name")
    @Expose
    private String student_name;
    @SerializedName("status")
    @Expose
    private Integer status;

    public Integer getStudentId() {
        return student_id;
    }

    public String getStudentName() {
        return student_name;
    }

    public Integer getStatus() {
        return status;
    }
}
