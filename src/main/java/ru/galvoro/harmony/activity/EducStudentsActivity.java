/*
 * Lists the accounts tied to one service, given by the ID extra, in a pull-to-refresh list built
 * on the account history layout. onRefresh fetches them with the stored user id and token. The
 * response callback stores the list that onItemClick reads, and a tap opens AccountHistoryActivity
 * for that row's contract and student.
 */
package ru.galvoro.harmony.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import ru.galvoro.harmony.adapter.EducAccountsAdapter;
import ru.galvoro.harmony.intarface.educ_accounts;
import ru.galvoro.harmony.models.EducAccounts;
import ru.galvoro.harmony.utils.DataManager;

public class EducStudentsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    SharedPreferences sPref;

    ListView studentsListView;

    TextView alert;

    SwipeRefreshLayout mSwipeRefreshLayout;

    EducAccountsAdapter adapter;
    /**
     * Replaced by every successful response; onItemClick reads rows from it by position.
     */
    List<EducAccounts> studentsList;

    int user_id, service_id;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the account history layout, so the view ids below are those of the history
        // screen.
        setContentView(R.layout.activity_account_history);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");

        Intent intent = getIntent();
        // A missing extra gives service id 0, which is still sent to the server unchanged.
        service_id = intent.getIntExtra(DataManager.ID, 0);

        alert = findViewById(R.id.alert_history);
        studentsListView = findViewById(R.id.listViewHistory);
        studentsListView.setOnItemClickListener(this);

        mSwipeRefreshLayout = findViewById(R.id.history_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The spinner is turned on by hand, since setRefreshing does not fire onRefresh; the
        // direct call below starts the first load.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home arrow closes the screen; other items go to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Builds a new Retrofit client on every refresh. The callback runs on the main thread and
        // touches views directly.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        educ_accounts service = retrofit.create(educ_accounts.class);
        Call<List<EducAccounts>> call = service.getEducAccounts(user_id, token, service_id);
        call.enqueue(new Callback<List<EducAccounts>>() {
            @Override
            public void onResponse(Call<List<EducAccounts>> call, Response<List<EducAccounts>> response) {
                // studentsList is replaced even when empty, so clicks always index the latest
                // result.
                if(response.isSuccessful()) {
                    studentsList = response.body();
                    if (studentsList.size() == 0) {
                        studentsListView.setVisibility(View.INVISIBLE);
                        alert.setVisibility(View.VISIBLE);
                        alert.setText("Ничего не найдено");
                    } else {
                        adapter = new EducAccountsAdapter(EducStudentsActivity.this, studentsList);
                        studentsListView.setAdapter(adapter);
                        studentsListView.setVisibility(View.VISIBLE);
                        alert.setVisibility(View.INVISIBLE);
                    }
                }
                // A non-successful status skips the block above, so the spinner stops with no
                // message and the views keep their previous state.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<EducAccounts>> call, Throwable t) {
                Toast.makeText(EducStudentsActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The contract id travels as ACCOUNT and the student id as USER_ID. These are the same
        // extras EducServicesActivity sends to AccountHistoryActivity for staff.
        EducAccounts currentStudent = studentsList.get(position);
        Intent intent = new Intent(EducStudentsActivity.this, AccountHistoryActivity.class);
        intent.putExtra(DataManager.ACCOUNT, currentStudent.getContractId());
        intent.putExtra(DataManager.USER_ID, currentStudent.getStudentId());
        startActivity(intent);
    }
}
