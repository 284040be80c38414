/*
 * Lists the forms the server returns for the stored user and opens the one tapped: one exact name
 * starts ACSActivity, and any other form opens in BrowserActivity at a URL built from the form id,
 * user id and token. onCreateView reads the credentials, fixes the version at 2, wires the list
 * and swipe-to-refresh, and calls onRefresh. The Retrofit callback shows the list, an empty alert
 * or an error toast, and stops the spinner in each case. formsData, set by the callback, is the
 * list that onItemClick indexes by position.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import ru.galvoro.harmony.activity.ACSActivity;
import ru.galvoro.harmony.activity.BrowserActivity;
import ru.galvoro.harmony.adapter.FormsAdapter;
import ru.galvoro.harmony.intarface.forms;
import ru.galvoro.harmony.models.Forms;
import ru.galvoro.harmony.utils.DataManager;

/**
 * The fragment handles both swipe refresh and list taps itself, so the first load and later
 * refreshes share onRefresh.
 */
public class FormsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{

    //логи
    private static final String TAG = "MyApp";

    //специфические поля для страницы
    FormsAdapter adapter;
    ListView listView;
    /**
     * Set only from a non-empty response and shared with onItemClick, which reads the tapped
     * form's name and form id from it.
     */
    List<Forms> formsData;
    TextView alert;
    /**
     * Sent as the third argument of getForms.
     */
    int version;

    //обязательные поля
    Activity mActivity; //активность
    int user_id; //user_id
    String token; //токен
    SharedPreferences sPref; //доступ к общей информации
    View rootView; //вью класса
    SwipeRefreshLayout mSwipeRefreshLayout;

    //заносим активность
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forms, container, false);
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE); //получаем доступ к общим данным по тегу
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0); //загружем id текущего пользователя
        token = sPref.getString(DataManager.AUTH_TOKEN, ""); //получаем токен
        // Set on every view creation, so every request made by this fragment sends 2.
        version = 2;

        //ссылка на listView и прослушиватель событий
        listView = rootView.findViewById(R.id.listViewForms);
        listView.setOnItemClickListener(this);

        alert = rootView.findViewById(R.id.alert_forms);

        mSwipeRefreshLayout = rootView.findViewById(R.id.forms_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Shown at once because the first load starts below without a gesture. The callback turns
        // it off.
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

    //при перезагрузке страницы
    @Override
    public void onRefresh() {
        //запрос
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // A new Retrofit instance and forms proxy are created on each refresh.
        forms api = retrofit.create(forms.class);
        // The user id, token and version are passed to getForms, and the forms interface decides
        // how they are sent.
        Call<List<Forms>> call = api.getForms(user_id, token, version);
        call.enqueue(new Callback<List<Forms>>() {
            @Override
            public void onResponse(Call<List<Forms>> call, Response<List<Forms>> response) {
                //если получили ответ от сервера
                if(response.isSuccessful()) {
                    // Writes the user id to the log under TAG on each successful response.
                    Log.i(TAG, "ид: " + user_id);

                    // An empty result hides the list and shows the alert. formsData keeps the
                    // previous non-empty list.
                    if(response.body().size() == 0) {
                        //если пустые данные
                        listView.setVisibility(View.INVISIBLE);
                        alert.setVisibility(View.VISIBLE);
                        alert.setText("Ничего не найдено");
                    } else {
                        formsData = response.body(); //получаем данные
                        // The adapter needs a Context, so the list is rebuilt only while an
                        // activity is stored. formsData is assigned either way.
                        if (mActivity != null) {
                            adapter = new FormsAdapter(mActivity, formsData); //передаем в адаптер
                            listView.setAdapter(adapter); //выводим адаптер на экран
                            listView.setVisibility(View.VISIBLE);
                            alert.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Reached for both empty and non-empty results, so the spinner stops on every
                    // successful response.
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    // A non-success HTTP status goes down the failure path with a null throwable,
                    // giving the same toast and stopping the spinner.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<Forms>> call, Throwable t) {
                //ошибка при запросе на сервер
                Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show(); //выводим оповещение
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The choice depends on an exact, case-sensitive match of the name text the server sends.
        // Any other name falls through to the browser branch.
        if (formsData.get(position).getName().equals("Регистрация в проходной")) {
            //если нажали регистрация в проходной
            Intent intent = new Intent(mActivity, ACSActivity.class); //делаем интент
            startActivity(intent); //переходим на новую страницу
        } else {
            Intent intent = new Intent(mActivity, BrowserActivity.class); //делаем интент
            // For example, form id 7 and user id 12 give API_URL followed by
            // forms/url?id=7&user_id=12&token= and then the stored token string.
            intent.putExtra(DataManager.URL_BROWSER, DataManager.API_URL + "forms/url?id=" + formsData.get(position).getFormId() + "&user_id=" + user_id + "&token=" + token);
            startActivity(intent); //переходим на новую страницу
        }
    }
}
