/*
 * Holds schedule search results as three lists, classes, teachers and rooms, that share one Item
 * shape of an id and a name; a list whose key is absent stays null.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleSearch {

    @SerializedName("classes")
    @Expose
    private List<Item> classes;
    @SerializedName("teachers")
    @Expose
    private List<Item> teachers;
    @SerializedName("rooms")
    @Expose
    private List<Item> rooms;

    public List<Item> getClasses() {
        return classes;
    }

    public List<Item> getTeachers() {
        return teachers;
    }

    public List<Item> getRooms() {
        return rooms;
    }

    public class Item {

        /**
         * A primitive, so a missing id reads as 0 rather than null.
         */
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("name")
        @Expose
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
