/*
 * Retrofit service for account history: the method builds a GET whose five arguments become query
 * parameters and returns a Call, which runs once and must be cloned to retry.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.History;

public interface account_history {
    @GET("account/history")
    Call<List<History>> getAccountHistory(@Query("user_id") int user_id,
                                          @Query("student_id") int student_id,
                                          @Query("account") int account,
                                          @Query("token") String token,
                                          @Query("v") int version);
}
