package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.adapter.SliderAdapter;
import ru.galvoro.harmony.intarface.category;
import ru.galvoro.harmony.models.Category;
import ru.galvoro.harmony.utils.DataManager;

/**
 * Shop start screen. It shows an auto-cycling image slider and a category list loaded from the
 * server. A tapped category opens its screen, chosen by the category's name.
 */
public class ShopFragment extends Fragment {

    // Метка для логов
    private static final String TAG = "MyApp";
    // Активити
    Activity mActivity;
    // Вьюшка фрагмента
    View rootView;
    // Список категорий
    ListView categoryList;
    /**
     * The names are stored in server order. A list position is used as an index into this list in
     * the click handler, so both must stay in step. Each response adds to it and nothing clears
     * it.
     */
    ArrayList<String> categoryName = new ArrayList<>();
    ArrayAdapter adapterCategory;
    // Изображения
    int[] images = new int[]{
            R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty,
            R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty,
            R.drawable.qwerty, R.drawable.qwerty, R.drawable.qwerty};
    // Изображение слайдера
    SliderView sliderView;

    // Передача контекста из активити
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * The slider starts cycling as soon as the view is created, independent of the category
     * request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Привязка основной вьюшке, подключение фрагмента к активити
        rootView = inflater.inflate(R.layout.fragment_shop, container, false);

        // Привязываем виджет SliderView
        sliderView = rootView.findViewById(R.id.productSlider);

        // Инициализация SliderAdapter класса, уже созданного, передача массива изображений
        SliderAdapter adapter = new SliderAdapter(images);

        // Создание адаптера слайдера
        sliderView.setSliderAdapter(adapter);

        // Заданный анимационный стиль
        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM);

        // Заданный анимационный стиль
        sliderView.setSliderTransformAnimation(SliderAnimations.DEPTHTRANSFORMATION);

        // Запуск слайдера
        sliderView.startAutoCycle();

        // ListView список категорий товаров
        categoryList = rootView.findViewById(R.id.listViewCategory);

        // Инициализация retrofit
        Retrofit retrofit = new Retrofit.Builder()
                // На адрес сервера
                .baseUrl(DataManager.API_URL)
                // Переводим JSON массив ответа в массив Java
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Подключаем интерфейс
        category api = retrofit.create(category.class);

        // Вызов функции получения категорий на сервере
        Call<List<Category>> call = api.getCategory();

        // The callback runs after onCreateView has returned, so the list is empty until the
        // categories arrive.
        call.enqueue(new Callback<List<Category>>() {
            // Если запрос успешный
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // Nothing to show once the screen has gone; an error status is shown as a failed
                // request.
                if (getActivity() == null) return;
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                // A new adapter is created and set for every name. The last one covers the full
                // list, so the final state equals one adapter built after the loop.
                for (int i = 0; i < response.body().size(); i++) {
                    categoryName.add(response.body().get(i).getName());
                    adapterCategory = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, categoryName);
                    categoryList.setAdapter(adapterCategory);

                }
                // Logs the first two category names (those there are) with their index as a prefix.
                if (response.body().size() > 0) Log.i(TAG, "0" + response.body().get(0).getName());
                if (response.body().size() > 1) Log.i(TAG, "1" + response.body().get(1).getName());
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // A failed request shows a toast and leaves the category list empty.
                Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
            }
        });

        // Если элемент списка категорий нажат
        categoryList.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position indexes the same categoryName list that backs the adapter. Only
            // the exact names "Аксессуары" and "Услуги" navigate, and any other category does
            // nothing. replace plus addToBackStack lets Back return to this screen.
            String[] item = categoryName.toArray(new String[0]);
            // Если выбран пункт Аксессуары
            if (Objects.equals(item[position], "Аксессуары")) {
                // Переход на фрагмент с моделями аксессуаров
                getFragmentManager().beginTransaction()
                        .replace(R.id.shop_container, new ShopAccessoriesFragment())
                        .addToBackStack(null)
                        .commit();
                // Если выбран пункт Услуги
            } else if (Objects.equals(item[position], "Услуги")) {
                // Переход на фрагмент с моделями услуг
                getFragmentManager().beginTransaction()
                        .replace(R.id.shop_container, new ShopServicesFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
        // Возвращаем основную вьюшку, подключаем фрагмент к активити
        return rootView;
    }
}
