package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.intarface.products;
import ru.galvoro.harmony.models.Products;
import ru.galvoro.harmony.utils.DataManager;

/**
 * Shows the products of one category, loaded from the server, with an image, a title and a
 * description in each row.
 */
public class ShopAccessoriesFragment extends Fragment {

    // Метка для логов
    private static final String TAG = "MyApp";
    // Активити
    Activity mActivity;
    // Вьюшка фрагмента
    View rootView;
    // ListView моделей
    ListView accessoriesList;
    // Идентификатор категории
    int category_id;

    // Изображения
    int[] listviewImage = new int[]{
            R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty,
            R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty,
            R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty};

    // Передача контекста из активити
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * The request uses category_id as it stands when the view is created. Its int default is 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Привязка основной вьюшке, подключение фрагмента к активити
        rootView = inflater.inflate(R.layout.fragment_shop_list, container, false);

        // Инициализация retrofit
        Retrofit retrofit = new Retrofit.Builder()
                // На адрес сервер
                .baseUrl(DataManager.API_URL)
                // Переводим JSON массив ответа в массив Java
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Подключаем интерфейс
        products api = retrofit.create(products.class);

        // Вызов функции получения товаров
        Call<List<Products>> call = api.getProducts(category_id);

        // The response arrives after onCreateView has returned, so the list is filled in later
        // inside the already returned rootView.
        call.enqueue(new Callback<List<Products>>() {
            @Override
            public void onResponse(Call<List<Products>> call, Response<List<Products>> response) {
                // Nothing to show once the screen has gone.
                if (getActivity() == null) return;
                // A non-successful HTTP status leaves the list empty without a message. onFailure
                // handles only requests that could not be completed.
                if (response.isSuccessful()) {

                    // Titles and descriptions are kept in parallel arrays indexed like the
                    // response list.
                    String[] listviewTitle = new String[response.body().size()];
                    String[] listviewDescription = new String[response.body().size()];
                    for (int t = 0; t < response.body().size(); t++) {
                        listviewTitle[t] = response.body().get(t).getProductName();
                        listviewDescription[t] = response.body().get(t).getProductDescription();
                    }
                    // Logs all received titles under the shared "MyApp" tag.
                    Log.i(TAG, "0 " + Arrays.toString(listviewTitle));

                    List<HashMap<String, String>> aList = new ArrayList<>();

                    // Each row takes the image at the same index from listviewImage, which holds
                    // 13 entries, and starts over from its first past them.
                    for (int x = 0; x < response.body().size(); x++) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("listview_title", listviewTitle[x]);
                        hm.put("listview_description", listviewDescription[x]);
                        // SimpleAdapter treats a string bound to an ImageView as a resource id, so
                        // the drawable id is passed as text.
                        hm.put("listview_image", Integer.toString(listviewImage[x % listviewImage.length]));
                        aList.add(hm);
                    }
                    // Ключи значений HashMap
                    String[] from = {"listview_image", "listview_title", "listview_description"};

                    // Идентификаторы view элементов списка
                    int[] to = {R.id.listview_image, R.id.listview_title, R.id.listview_description};

                    // Список элементов
                    SimpleAdapter adapter = new SimpleAdapter(getActivity().getBaseContext(), aList, R.layout.listview_shop, from, to);

                    // ListView моделей
                    accessoriesList = rootView.findViewById(R.id.list_view);
                    // Задаем адаптер списку
                    accessoriesList.setAdapter(adapter);
                }
            }

            // The toast uses mActivity, the context saved in onAttach.
            @Override
            public void onFailure(Call<List<Products>> call, Throwable t) {
                Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
            }
        });

        // Возвращаем основную вьюшку, подключаем фрагмент к активити
        return rootView;
    }
}
