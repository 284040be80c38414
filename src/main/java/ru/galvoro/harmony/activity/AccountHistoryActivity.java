/*
 * Lists the operations of one account for one student. onCreate reads the signed-in user's id and
 * token from preferences and the student and account from the intent, then calls onRefresh
 * directly for the first load. A swipe calls onRefresh again. It builds a Retrofit client and
 * requests the history with those ids and the API version. The reply either fills the list through
 * AccountHistoryAdapter or shows the empty-list message. Success, an HTTP error and a network
 * failure all end by stopping the refresh spinner.
 */
package ru.galvoro.harmony.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.adapter.AccountHistoryAdapter;
import ru.galvoro.harmony.intarface.account_history;
import ru.galvoro.harmony.models.History;
import ru.galvoro.harmony.utils.DataManager;

/**
 * Operations on one account (ACCOUNT extra, 0 for the main balance) of one student (USER_ID
 * extra).
 */
public class AccountHistoryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    SharedPreferences sPref;

    ListView historyListView;
    TextView alert;

    SwipeRefreshLayout mSwipeRefreshLayout;

    AccountHistoryAdapter adapter;

    /**
     * user_id comes from preferences and authorises the call; student_id and account come from the
     * intent and choose which history is shown. Missing extras default to 0.
     */
    int user_id, student_id, account;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_history);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("История операций");

        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");

        Intent intent = getIntent();
        student_id = intent.getIntExtra(DataManager.USER_ID, 0);
        account = intent.getIntExtra(DataManager.ACCOUNT, 0);

        alert = findViewById(R.id.alert_history);
        historyListView = findViewById(R.id.listViewHistory);

        mSwipeRefreshLayout = findViewById(R.id.history_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Switched on by hand because onRefresh is called directly below, and a direct call does
        // not show the spinner by itself.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A new client is built on each refresh; nothing is kept between pulls.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        account_history service = retrofit.create(account_history.class);
        Call<List<History>> call = service.getAccountHistory(user_id, student_id, account, token, DataManager.API_VERSION);
        call.enqueue(new Callback<List<History>>() {
            @Override
            public void onResponse(Call<List<History>> call, Response<List<History>> response) {
                // A non-2xx reply leaves the screen as it was and only stops the spinner.
                if (response.isSuccessful()) {
                    // An empty list hides the list view and shows the alert; any earlier adapter
                    // stays attached but unseen.
                    if (response.body().size() == 0) {
                        historyListView.setVisibility(View.INVISIBLE);
                        alert.setVisibility(View.VISIBLE);
                        alert.setText("Операций не найдено");
                    } else {
                        // A fresh adapter is made on every refresh instead of updating the old
                        // one.
                        adapter = new AccountHistoryAdapter(AccountHistoryActivity.this, response.body());
                        historyListView.setAdapter(adapter);
                        historyListView.setVisibility(View.VISIBLE);
                        alert.setVisibility(View.INVISIBLE);
                    }
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<History>> call, Throwable t) {
                Toast.makeText(AccountHistoryActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
