/*
 * Retrofit GET listing Forms; the version argument is sent as query parameter v alongside user_id
 * and token.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Forms;

public interface forms {
    @GET("forms/list")
    Call<List<Forms>> getForms(@Query("user_id") int users_id,
                                        @Query("token") String token,
                                        @Query("v") int version);
}
