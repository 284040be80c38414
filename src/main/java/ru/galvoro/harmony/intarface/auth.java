/*
 * Retrofit GET login request: role, login and password all go into the query string, and the reply
 * converts to Auth.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Auth;

public interface auth {
    @GET("users/login")
    Call<Auth> getAuth(@Query("role") int role,
            @Query("login") String login,
                       @Query("password") String password);
}
