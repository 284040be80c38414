/*
 * Retrofit GET to the rusguard check path whose reply converts to one Acs object rather than a
 * list.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Acs;

public interface acs {
    @GET("rusguard/check")
    Call<Acs> getAcs(@Query("user_id") int users_id,
                                      @Query("token") String token,
                                    @Query("v") int version);
}
