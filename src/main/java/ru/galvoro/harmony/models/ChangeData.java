/*
 * Groups a list of Change entries, each a class name and a text, under one date string; it has no
 * Gson annotations and is filled through its constructors.
 */
package ru.galvoro.harmony.models;

import java.util.List;

public class ChangeData {
    /**
     * Both fields are public and mutable, so they can change without going through the getters.
     */
    public String date;
    public List<Change> changes;

    public ChangeData(String date, List<Change> changes) {
        this.date = date;
        this.changes = changes;
    }

    public String getDate() {
        return date;
    }

    public List<Change> getChanges() {
        return changes;
    }

    public static class Change {
        String classname;
        String text;

        public Change(String classname, String text) {
            this.classname = classname;
            this.text = text;
        }

        public String getClassname() {
            return classname;
        }

        public String getText() {
            return text;
        }
    }
}
