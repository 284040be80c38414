/*
 * Retrofit GET returning EducTeacher entries for one lesson of a service, taking user_id, token,
 * service_id and lesson as query parameters.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.EducTeacher;

public interface educ_teacher {
    @GET("educ/students")
    Call<List<EducTeacher>> getTeacher(@Query("user_id") int user_id,
                                       @Query("token") String token,
                                       @Query("service_id") int service_id,
                                       @Query("lesson") int lesson);
}
