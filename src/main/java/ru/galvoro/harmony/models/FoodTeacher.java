/*
 * Holds an info string and a list of students, each with a boxed id, a name and an integer status,
 * as parsed by Gson. The list is null when the students key is absent, and each boxed field is
 * null when its key is missing.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FoodTeacher{

    @SerializedName("students")
    @Expose
    private List<Student> students;
    @SerializedName("info")
    @Expose
    private String info;

    public String getInfo() { return info; }

    public List<Student> getStudents() {
        return students;
    }

    public class Student {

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
}
