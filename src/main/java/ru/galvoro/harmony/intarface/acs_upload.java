/*
 * Multipart POST that sends user_id and token as named text parts plus one file part, replying
 * with AcsUpload.
 */
package ru.galvoro.harmony.intarface;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import ru.galvoro.harmony.models.AcsUpload;

public interface acs_upload {
    @Multipart
    @POST("rusguard/upload")
    Call<AcsUpload> acsUpload(@Part("user_id") RequestBody user_id,
                              @Part("token") RequestBody token,
                              @Part MultipartBody.Part file
                                    );
}
