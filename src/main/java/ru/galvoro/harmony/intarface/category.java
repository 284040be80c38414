/*
 * Parameterless Retrofit GET returning the Category list from the shop category path.
 */
package ru.galvoro.harmony.intarface;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.galvoro.harmony.models.Category;

public interface category {
    @GET("shop/category")
    Call<List<Category>> getCategory();
}
