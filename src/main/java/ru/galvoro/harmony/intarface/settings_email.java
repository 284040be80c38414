/*
 * Retrofit GET sending an email and the token as query parameters to the update-email path; the
 * reply converts to SettingsEmail.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.SettingsEmail;

public interface settings_email {
    @GET("users/update-email")
    Call<SettingsEmail> getEmail(@Query("email") String email,
                                 @Query("token") String token);
}
