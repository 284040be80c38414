/*
 * Retrofit GET returning a Classes list; user_id and token go into the query string of the account
 * classes path.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Classes;

public interface classes {
    @GET("account/classes")
    Call<List<Classes>> getClasses(@Query("user_id") int user_id,
                                        @Query("token") String token);
}
