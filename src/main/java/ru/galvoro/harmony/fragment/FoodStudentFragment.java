/*
 * Shows the food menu types the server returns for the stored user, and opens an order screen for
 * the entry the user taps. onAttach keeps the activity, and onCreateView reads the user id and
 * token from preferences, wires the list and swipe-to-refresh, and then calls onRefresh for the
 * first load. onRefresh queues an asynchronous Retrofit request. Its callback either builds a new
 * adapter, shows the empty-result alert, or shows an error toast, and every path stops the refresh
 * spinner. The data field filled by the callback is what onItemClick indexes by position.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.activity.FoodOrderActivity;
import ru.galvoro.harmony.adapter.FoodMenuTypeAdapter;
import ru.galvoro.harmony.intarface.food_menu_type;
import ru.galvoro.harmony.models.FoodMenuType;
import ru.galvoro.harmony.utils.DataManager;

/**
 * The fragment is its own list click listener and its own refresh listener, so a swipe gesture and
 * the first load both go through onRefresh.
 */
public class FoodStudentFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    //специфические переменыые для каждой страницы
    ListView listViewFood;
    TextView alert;
    FoodMenuTypeAdapter adapter;
    /**
     * Holds the last non-empty list from the server, and the adapter is built from this same list.
     * A list position passed to onItemClick is therefore an index into it.
     */
    List<FoodMenuType> data;

    //обязательные поля
    Activity mActivity; //активность
    /**
     * Defaults to 0 when no user id is stored, and is sent with every request.
     */
    int user_id; //user_id
    String token; //токен
    SharedPreferences sPref; //доступ к общей информации
    View rootView; //вью класса
    SwipeRefreshLayout mSwipeRefreshLayout;

    //заносим активность
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that onCreateView and the asynchronous callbacks have a Context. onAttach runs
        // before onCreateView, so the field is set when the preferences are read.
        mActivity = activity;
    }


    //прорисовка графики страници
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_food_student, container, false);
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE); //получаем доступ к общим данным по тегу
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0); //загружем id текущего пользователя
        token = sPref.getString(DataManager.AUTH_TOKEN, ""); //получаем токен

        //ссылка на listViewFood и прослушиватель событий
        listViewFood = rootView.findViewById(R.id.listViewFood);
        listViewFood.setOnItemClickListener(this);

        alert = rootView.findViewById(R.id.alert_food_student);

        mSwipeRefreshLayout = rootView.findViewById(R.id.food_student_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is shown at once because onRefresh is called below without a swipe gesture.
        // Only the request callback turns it off.
        mSwipeRefreshLayout.setRefreshing(true);

        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //загружаем основной контент
        onRefresh();

        return rootView;
    }

    //при нажатии на пункт
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, FoodOrderActivity.class); //делаем интент
        // Passes the id of the tapped menu type under DataManager.ID. Positions line up with data
        // because the adapter shown was built from that list.
        intent.putExtra(DataManager.ID, data.get(position).getId()); //в интенте передаем id
        startActivity(intent); //переходим на новую страницу
    }

    /**
     * Builds a new Retrofit instance and service proxy on every refresh. It uses
     * DataManager.API_URL as the base URL and Gson to parse the response.
     */
    @Override
    public void onRefresh() {
        //запрос
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        food_menu_type api = retrofit.create(food_menu_type.class);
        Call<List<FoodMenuType>> call = api.getFoodType(user_id, token);
        // enqueue runs the call in the background, and Retrofit delivers the callbacks on the
        // Android main thread, so the views can be touched inside them.
        call.enqueue(new Callback<List<FoodMenuType>>() {
            @Override
            public void onResponse(Call<List<FoodMenuType>> call, Response<List<FoodMenuType>> response) {
                //если получили ответ от сервера
                if (response.isSuccessful()) {
                    // An empty list hides the list view and shows the alert text. data is not
                    // replaced here, so it still holds the previous non-empty result.
                    if (response.body().size() == 0) {
                        //если пустые данные
                        listViewFood.setVisibility(View.INVISIBLE);
                        alert.setVisibility(View.VISIBLE);
                        alert.setText("Ничего не найдено");
                    } else {
                        data = response.body(); //получаем данные
                        // The adapter needs a Context, so the list is rebuilt only while an
                        // activity is stored. data is assigned either way.
                        if (mActivity != null) {
                            adapter = new FoodMenuTypeAdapter(mActivity, data); //передаем в адаптер
                            listViewFood.setAdapter(adapter); //выводим адаптер на экран
                            listViewFood.setVisibility(View.VISIBLE);
                            alert.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Both the empty and the non-empty branches reach this point, so the spinner
                    // stops on every successful response.
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    // A response with a non-success HTTP status reuses the failure path with a
                    // null throwable. The user sees the same connection-error toast and the
                    // spinner stops.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<FoodMenuType>> call, Throwable t) {
                //ошибка при запросе на сервер
                Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
