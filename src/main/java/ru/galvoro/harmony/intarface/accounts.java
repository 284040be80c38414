/*
 * Retrofit GET for account balances; the user_id, token and v arguments are sent as query
 * parameters and the reply converts to an Accounts list.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.galvoro.harmony.models.Accounts;

public interface accounts {
    @GET("account/balance")
    Call<List<Accounts>> getAccounts(@Query("user_id") int users_id,
                                     @Query("token") String token,
                                     @Query("v") int version);
}
