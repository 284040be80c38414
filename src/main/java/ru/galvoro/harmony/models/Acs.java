/*
 * Holds a reply with a message text, an image string and an upload flag, mapped by Gson; the flag
 * is a boxed Boolean, so callers must check for null before unboxing.
 */
package ru.galvoro.harmony.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Acs {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("upload")
    @Expose
    private Boolean upload;

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public Boolean getUpload() {
        return upload;
    }
}
