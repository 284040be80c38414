/*
 * Describes one lesson slot: Gson fills the lesson id, its sequence number and its week day as
 * primitive ints, plus the class, subject, teacher and room names. Because the three numbers are
 * ints, a missing key leaves 0, which a caller cannot tell apart from a real zero.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Schedule {

    @SerializedName("lesson_id")
    @Expose
    private int lessonId;
    /**
     * The sequence number and week day are kept as given; nothing here checks their range or
     * order.
     */
    @SerializedName("subject_seq")
    @Expose
    private int subjectSeq;
    @SerializedName("week_day")
    @Expose
    private int weekDay;
    @SerializedName("class_name")
    @Expose
    private String className;
    @SerializedName("subject_name")
    @Expose
    private String subjectName;
    @SerializedName("teacher_name")
    @Expose
    private String teacherName;
    @SerializedName("room_name")
    @Expose
    private String roomName;

    public int getLessonId() {
        return lessonId;
    }

    public int getSubjectSeq() {
        return subjectSeq;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public String getClassName() {
        return className;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getRoomName() {
        return roomName;
    }
}
