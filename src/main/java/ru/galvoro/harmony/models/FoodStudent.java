/*
 * Describes one student's meal choices: Gson fills a current date, a list of available dates and a
 * list of complexes, each with an item id, a name, a description and a Boolean status. Complex is
 * an inner class, so each instance belongs to an enclosing FoodStudent.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FoodStudent {

    @SerializedName("date")
    @Expose
    private Integer date;
    @SerializedName("dates")
    @Expose
    private List<Integer> dates;
    @SerializedName("complexes")
    @Expose
    private List<Complex> complexes;

    public Integer getDate() { return date; }

    public List<Integer> getDates() {
        return dates;
    }

    public List<Complex> getComplexes() {
        return complexes;
    }

    public class Complex {

        @SerializedName("complex_item_id")
        @Expose
        private Integer complex_item_id;
        @SerializedName("complex_name")
        @Expose
        private String complex_name;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * Here the status is a Boolean, while FoodComplex and FoodTeacher use an Integer status;
         * null means the key was absent.
         */
        @SerializedName("status")
        @Expose
        private Boolean status;

        public Integer getComplexItemId() {
            return complex_item_id;
        }

        public String getComplexName() {
            return complex_name;
        }

        public String getDescription() {
            return description;
        }

        public Boolean getStatus() {
            return status;
        }
    }
}
