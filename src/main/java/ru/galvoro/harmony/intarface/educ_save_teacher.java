/*
 * Retrofit GET that submits students and statuses for one lesson of a service and returns a
 * Result.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Result;

public interface educ_save_teacher {
    @GET("educ/save-students")
    Call<Result> sendEducStudents(
            @Query("user_id") int user_id,
            @Query("token") String token,
            @Query("service_id") int service_id,
            @Query("lesson") int lesson,
            @Query("students_id[]") long[] students_id,
            @Query("status[]") boolean[] status
    );
}
