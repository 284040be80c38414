/*
 * Retrofit GET sending a password and the token as query parameters to the update-password path;
 * the reply converts to SettingsPassword.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.SettingsPassword;

public interface settings_password {
    @GET("users/update-password")
    Call<SettingsPassword> getPassword(@Query("password") String password,
                                 @Query("token") String token);
}
