/*
 * Models the login response: Gson fills the user id, token, three name parts, role strings and two
 * nested lists of classes and students. Inside this file the inner Classes and Students types
 * shadow the top-level models of the same names, so getClasses and getStudents return Auth.Classes
 * and Auth.Students. Each list field is null when its key is absent.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Auth {

    /**
     * A primitive int, so a missing user_id key leaves 0 rather than null.
     */
    @SerializedName("user_id")
    @Expose
    private int userId;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("secondname")
    @Expose
    private String secondname;
    @SerializedName("surname")
    @Expose
    private String surname;
    @SerializedName("classes")
    @Expose
    private List<Classes> classes;
    @SerializedName("students")
    @Expose
    private List<Students> students;
    @SerializedName("roles")
    @Expose
    private List<String> roles;

    public int getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getSecondname() { return secondname; }

    public String getSurname() {
        return surname;
    }

    public List<Classes> getClasses() {
        return classes;
    }

    public List<Students> getStudents() {
        return students;
    }

    public List<String> getRoles() {
        return roles;
    }

    public class Classes {

        /**
         * The class id is a primitive int, so an absent class_id reads as 0; the key here is
         * classname, while the top-level Classes model reads class_name.
         */
        @SerializedName("class_id")
        @Expose
        private int classId;
        @SerializedName("classname")
        @Expose
        private String classname;

        public int getClassId() {
            return classId;
        }

        public String getClassname() {
            return classname;
        }
    }

    public class Students {

        /**
         * Both ids here are primitive ints, so an absent key reads as 0, not null; each student
         * row carries its own class_id and classname next to the name.
         */
        @SerializedName("student_id")
        @Expose
        private int studentId;
        @SerializedName("student_name")
        @Expose
        private String studentName;
        @SerializedName("class_id")
        @Expose
        private int classId;
        @SerializedName("classname")
        @Expose
        private String classname;

        public int getStudentId() {
            return studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public int getClassId() {
            return classId;
        }

        public String getClassname() {
            return classname;
        }
    }

}
