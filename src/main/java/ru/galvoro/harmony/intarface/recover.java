/*
 * Retrofit GET sending an email address as a query parameter; the reply converts to Recover.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Recover;

public interface recover {
    @GET("users/recover")
    Call<Recover> getRecover(@Query("email") String email);
}
