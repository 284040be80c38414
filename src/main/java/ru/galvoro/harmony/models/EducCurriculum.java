/*
 * Pairs a lesson id with its name, read by Gson; the boxed id is null when lesson_id is missing.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EducCurriculum {

    @SerializedName("lesson_id")
    @Expose
    private Integer lesson_id;
    @SerializedName("name")
    @Expose
    private String name;

    public Integer getLessonId() {
        return lesson_id;
    }

    public String getName() {
        return name;
    }
}
