/*
 * Describes one bell period with a begin time, an end time and a type code, all boxed Integers
 * filled by Gson, so each getter may return null when its key is absent.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bells {

    @SerializedName("time_begin")
    @Expose
    private Integer timeBegin;
    @SerializedName("time_end")
    @Expose
    private Integer timeEnd;
    @SerializedName("type")
    @Expose
    private Integer type;

    public Integer getTimeBegin() {
        return timeBegin;
    }

    public Integer getTimeEnd() {
        return timeEnd;
    }

    public Integer getType() {
        return type;
    }
}
