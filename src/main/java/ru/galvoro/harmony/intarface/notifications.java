/*
 * Retrofit GET returning a single Notifications object, not a list, for the user_id and token
 * query parameters.
 */
package ru.galvoro.harmony.intarface;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Notifications;

public interface notifications {
    @GET("notifications/list")
    Call<Notifications> getNotifications(@Query("user_id") int users_id,
                                         @Query("token") String token);
}
