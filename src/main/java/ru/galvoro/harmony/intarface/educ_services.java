/*
 * Retrofit GET listing the EducServices for a user_id and token, with no further filter.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.EducServices;

public interface educ_services {
    @GET("educ/services")
    Call<List<EducServices>> getEducServices(@Query("user_id") int user_id,
                                             @Query("token") String token);
}
