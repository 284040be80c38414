/*
 * Gson model holding three ids, read from class_id, complex_id and complex_item_id, next to three
 * lists read from classes, complexes and items. Every entry in the lists is an id and name pair of
 * the shared Item type. All values are set by Gson and are only read back through the getters.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FoodTeacherData {

    /**
     * A key absent from the reply leaves its int field at 0.
     */
    @SerializedName("class_id")
    @Expose
    private int classId;
    @SerializedName("complex_id")
    @Expose
    private int complexId;
    @SerializedName("complex_item_id")
    @Expose
    private int complexItemId;
    /**
     * A list key absent from the reply leaves its field null, not an empty list.
     */
    @SerializedName("classes")
    @Expose
    private List<Item> classes;
    @SerializedName("complexes")
    @Expose
    private List<Item> complexes;
    @SerializedName("items")
    @Expose
    private List<Item> items;

    public int getClassId() {
        return classId;
    }

    public int getComplexId() {
        return complexId;
    }

    public int getComplexItemId() {
        return complexItemId;
    }

    public List<Item> getClasses() {
        return classes;
    }

    public List<Item> getComplexes() {
        return complexes;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * One id and name pair type, shared by all three lists.
     */
    public class Item {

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
