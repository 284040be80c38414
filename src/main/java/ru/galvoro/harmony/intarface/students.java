/*
 * Retrofit GET listing Students of one class; user_id, token, class_id and v are appended as query
 * parameters in that order, and the reply converts to a List.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Students;

public interface students {
    @GET("account/students")
    Call<List<Students>> getStudents(@Query("user_id") int users_id,
                                     @Query("token") String token,
                                     @Query("class_id") int class_id,
                                        @Query("v") int version);
}
