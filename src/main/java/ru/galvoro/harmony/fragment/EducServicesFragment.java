/*
 * Lists the user's educational services from the server, with pull-to-refresh. Tapping an item
 * opens either a web page in BrowserActivity or a dialog. onCreateView reads the user id and token
 * and wires the views but does not load anything. onStart triggers the load, so the list is
 * fetched again each time the fragment becomes visible, for example on returning from the browser.
 * onRefresh fills servicesData and a new adapter from a non-empty successful response, and
 * onItemClick reads that list.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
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
import ru.galvoro.harmony.activity.BrowserActivity;
import ru.galvoro.harmony.adapter.EducServicesAdapter;
import ru.galvoro.harmony.dialog.EducServiceDialog;
import ru.galvoro.harmony.intarface.educ_services;
import ru.galvoro.harmony.models.EducServices;
import ru.galvoro.harmony.utils.DataManager;

public class EducServicesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    View rootView;
    Activity mActivity;
    SharedPreferences sPref;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView listView;
    TextView alert ;
    EducServicesAdapter adapter;
    List<EducServices> servicesData;
    /**
     * These defaults are replaced in onCreateView by the stored values, or by the same 0 and empty
     * string when nothing is stored.
     */
    int user_id = 0;
    String token = "";

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

    @Override
    //создание фрагмента
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_educ_services, container, false);
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID,0);
        token = sPref.getString(DataManager.AUTH_TOKEN,"");
        alert = (TextView) rootView.findViewById(R.id.alert_educ_services);
        listView = (ListView) rootView.findViewById(R.id.listViewServices);
        listView.setOnItemClickListener(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.educ_services_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinner is turned on by hand because the direct onRefresh call below does not
        // animate it.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(DataManager.API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            educ_services api =  retrofit.create(educ_services.class);
            Call<List<EducServices>> call = api.getEducServices(user_id,token);
            call.enqueue(new Callback<List<EducServices>>() {
                @Override
                public void onResponse(Call<List<EducServices>> call, Response<List<EducServices>> response) {
                    if (response.isSuccessful()){
                        // An empty list hides the ListView and shows the alert text. servicesData
                        // keeps its earlier contents, but with the list hidden no item can be
                        // tapped.
                        if (response.body().size() == 0) {
                            listView.setVisibility(View.INVISIBLE);
                            alert.setVisibility(View.VISIBLE);
                            alert.setText("Список курсов пуст.");
                        }   else {
                            servicesData = response.body();
                            adapter = new EducServicesAdapter(mActivity, servicesData);
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            alert.setVisibility(View.INVISIBLE);
                        }
                        // The spinner is stopped for both the empty and non-empty cases.
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // A non-2xx response goes through onFailure with a null throwable, which
                        // the failure path never reads.
                        onFailure(call, null);
                    }
                }
                @Override
                public void onFailure(Call<List<EducServices>> call, Throwable t) {
                    Toast.makeText(mActivity, R.string.error_connecting,Toast.LENGTH_LONG).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
    }

    //при клике на карточку
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An active value of 0 opens the service page in the browser activity, and any other value
        // opens the dialog instead.
        if (servicesData.get(position).getActive() == 0) {
            Intent intent = new Intent(mActivity, BrowserActivity.class);
            // The page URL is built from CDN_URL plus the mobile flag, service id, user id and
            // token as query parameters. For example, service 7 for user 3 gives
            // "educ/service?mobile=mobile&service_id=7&user_id=3&token=" followed by the token.
            intent.putExtra(DataManager.URL_BROWSER, DataManager.CDN_URL + "educ/service?mobile=mobile&service_id=" + servicesData.get(position).getId() + "&user_id=" + user_id + "&token=" + token);
            startActivity(intent);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            EducServiceDialog dialogFragment = new EducServiceDialog();
            Bundle args = new Bundle();
            // The dialog receives the service id through its arguments under DataManager.ID, and
            // it is shown with the tag "dialog" through a new transaction.
            args.putInt(DataManager.ID, servicesData.get(position).getId());
            dialogFragment.setArguments(args);
            dialogFragment.show(ft, "dialog");
        }
    }
}
