/*
 * Shows the user's announcements in a list with pull-to-refresh, and a tap on one opens its
 * details. onCreateView reads the user id and token from shared preferences, wires the list and
 * the refresh layout, and starts the first load through onRefresh. loadData sends the request
 * asynchronously. Its callback stores the list, and showAnnouncement binds a new adapter to it.
 * The lock field is shared by loadData, both callbacks and showAnnouncement, so a new request
 * cannot start until the previous one has released it.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.activity.PortalDetailActivity;
import ru.galvoro.harmony.adapter.AnnouncementAdapter;
import ru.galvoro.harmony.intarface.announcement;
import ru.galvoro.harmony.models.Announcement;
import ru.galvoro.harmony.utils.DataManager;

public class AnnouncementFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    View rootView;
    Activity mActivity;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView listView;
    List<Announcement> announcementData;
    AnnouncementAdapter adapter;
    SharedPreferences sPref;
    int user_id;
    /**
     * Set to true when a request starts and cleared by an empty result, by a failure, or after
     * showAnnouncement binds the data. While it is true, a refresh only stops the spinner.
     */
    boolean lock = false;
    String token;
    private static final String TAG = "MyApp";

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // The attached activity is kept as the Context for preferences, toasts, the adapter and
        // intents. onCreateView depends on onAttach having already set it.
        this.mActivity = mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_announcement, container, false);
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        // When nobody has logged in, these fall back to user id 0 and an empty token, and both are
        // sent to the server unchanged.
        user_id = sPref.getInt(DataManager.AUTH_USER_ID,0);
        token = sPref.getString(DataManager.AUTH_TOKEN,"");
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.announcement_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is turned on by hand because the onRefresh call below is made directly, and
        // a direct call does not start the layout's own refresh animation.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        onRefresh();

        return rootView;
    }

    @Override
    //обновление объявлений
    public void onRefresh() {
        loadData();
    }

    public void loadData(){
        // If a request is still in flight, no second call is made; the else branch only clears the
        // spinner that the pull gesture started.
        if (!lock){
            lock = true;
            // A new Retrofit instance and API proxy are built on every load, using the base URL
            // from DataManager.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(DataManager.API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            announcement api =  retrofit.create(announcement.class);
            Call<List<Announcement>> call = api.getAnnouncement(user_id,token);
            call.enqueue(new Callback<List<Announcement>>() {
                @Override
                public void onResponse(Call<List<Announcement>> call, Response<List<Announcement>> response) {
                    if (response.isSuccessful()){
                        // An empty list shows a toast and releases the lock. Any adapter that was
                        // already set stays in place, so the old items remain visible.
                        if (response.body().size() == 0) {
                            Toast.makeText(mActivity, "Объявления отсутствуют", Toast.LENGTH_LONG).show();
                            lock = false;
                        }   else {
                            announcementData = response.body();
                            showAnnouncement();
                            Log.i(TAG, "лог: "+ response.body());
                        }
                        // The spinner is stopped for both empty and non-empty successful
                        // responses. A non-2xx response is passed to onFailure with a null
                        // throwable, which shows the connection-error toast and releases the lock.
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        onFailure(call, null);
                    }
                }
                @Override
                public void onFailure(Call<List<Announcement>> call, Throwable t) {
                    Toast.makeText(mActivity, R.string.error_connecting,Toast.LENGTH_LONG).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                    lock = false;
                }
            });
        }
        else mSwipeRefreshLayout.setRefreshing(false);
    }

    public void showAnnouncement(){
        if (mActivity != null){
            // A fresh adapter is built over the new list each time, instead of updating the
            // existing one.
            adapter = new AnnouncementAdapter(mActivity, announcementData);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        lock = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //запуск активити для подробной информации
        Intent intent = new Intent(mActivity, PortalDetailActivity.class);
        // The position indexes announcementData directly, because the adapter was built from that
        // same list. The news id is passed so the detail activity can look up the item.
        intent.putExtra(DataManager.ID,announcementData.get(position).getNews_id());
        startActivity(intent);
    }
}
