/*
 * Shows one student's education records in a pull-to-refresh list, in one of two modes chosen by
 * the TYPE extra: mode 0 lists the student's contracts, and any other value lists the available
 * services. Credentials come from shared preferences and the student from the intent. onRefresh
 * picks the request for the current mode, and each response callback fills the matching data list
 * and adapter, which onItemClick later reads by row position. From mode 0, a user who is neither
 * admin nor teacher can use the add item, which starts this same activity in mode 1 for the same
 * student.
 */
package ru.galvoro.harmony.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import ru.galvoro.harmony.adapter.EducContractsAdapter;
import ru.galvoro.harmony.adapter.EducServicesAdapter;
import ru.galvoro.harmony.dialog.AccountDialog;
import ru.galvoro.harmony.intarface.educ_contracts;
import ru.galvoro.harmony.intarface.educ_services;
import ru.galvoro.harmony.models.EducContracts;
import ru.galvoro.harmony.models.EducServices;
import ru.galvoro.harmony.utils.DataManager;

public class EducServicesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    SharedPreferences sPref;

    ListView listView;

    TextView alert;

    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set only by a non-empty services response; onItemClick reads it by row position in mode 1.
     */
    List<EducServices> servicesData;
    EducServicesAdapter educServicesAdapter;

    /**
     * Set only by a non-empty contracts response; onItemClick reads it by row position in mode 0.
     */
    List<EducContracts> contractsData;
    EducContractsAdapter educContractsAdapter;

    /**
     * type selects the mode and student_id is the student whose records are shown, both read from
     * the intent. user_id, role and token belong to the signed-in user. Zero and the empty token
     * are the fallbacks when a key is absent.
     */
    int type = 0, user_id = 0, role = 0, student_id = 0;
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educ_services);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        // A role that was never stored counts as guest.
        role = sPref.getInt(DataManager.AUTH_ROLE, DataManager.AUTH_TYPE_GUEST);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");

        Intent intent = getIntent();
        student_id = intent.getIntExtra(DataManager.USER_ID, 0);
        type = intent.getIntExtra(DataManager.TYPE, 0);

        // Staff see the name passed by the caller as the title; everyone else sees a fixed title
        // that depends on the mode.
        if (role == DataManager.AUTH_TYPE_ADMIN || role == DataManager.AUTH_TYPE_TEACHER) {
            setTitle(intent.getStringExtra(DataManager.NAME));
        } else {
            setTitle(type == 0 ? "Мои курсы" : "Список курсов");
        }

        alert = findViewById(R.id.alert_educ_services);
        listView = findViewById(R.id.listViewServices);
        listView.setOnItemClickListener(this);

        mSwipeRefreshLayout = findViewById(R.id.educ_services_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The spinner is switched on by hand because setRefreshing does not call onRefresh itself;
        // the direct call below starts the first load.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        onRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the activity becomes visible, so returning from the browser page, the
        // history screen or the mode 1 copy shows fresh data. On first launch this follows the
        // load already started in onCreate.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.active_educ_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The add item is offered only in mode 0 and only to roles other than admin and teacher.
        // onPrepareOptionsMenu runs before the menu is shown, so visibility follows the current
        // type and role.
        if (type == 0 && role != DataManager.AUTH_TYPE_ADMIN && role != DataManager.AUTH_TYPE_TEACHER) {
            menu.findItem(R.id.action_add).setVisible(true);
        } else {
            menu.findItem(R.id.action_add).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            // Opens a new instance in mode 1 for the same student instead of switching this one.
            // This contract list stays underneath and is reloaded by onStart on return.
            Intent intent = new Intent(EducServicesActivity.this, EducServicesActivity.class);
            intent.putExtra(DataManager.TYPE, 1);
            intent.putExtra(DataManager.USER_ID, student_id);
            startActivity(intent);
            return true;
        }
        // Any other item, including the home arrow, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        if (type == 0) {
            onRefreshContracts();
        } else {
            onRefreshServices();
        }
    }

    /**
     * Builds a fresh Retrofit client per call and fetches the student's contracts. The callback
     * runs on the main thread, so it updates views directly.
     */
    public void onRefreshContracts() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        educ_contracts service = retrofit.create(educ_contracts.class);
        Call<List<EducContracts>> call = service.getEducContracts(student_id, user_id, token);
        call.enqueue(new Callback<List<EducContracts>>() {
            @Override
            public void onResponse(Call<List<EducContracts>> call, Response<List<EducContracts>> response) {
                if(response.isSuccessful()) {
                    // An empty list hides the list view and shows the alert text, but leaves
                    // contractsData and the adapter from any earlier load in place.
                    if (response.body().size() == 0) {
                        listView.setVisibility(View.INVISIBLE);
                        alert.setVisibility(View.VISIBLE);
                        alert.setText("Список курсов пуст.");
                    } else {
                        contractsData = response.body();
                        educContractsAdapter = new EducContractsAdapter(EducServicesActivity.this, contractsData);
                        listView.setAdapter(educContractsAdapter);
                        listView.setVisibility(View.VISIBLE);
                        alert.setVisibility(View.INVISIBLE);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    // A non-successful HTTP status takes the same path as a network failure.
                    // onFailure does not use the null throwable; it only shows the toast and stops
                    // the spinner, leaving the list as it was.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<EducContracts>> call, Throwable t) {
                Toast.makeText(EducServicesActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Same flow as onRefreshContracts, but the services request is keyed only by the signed-in
     * user and token, not by student_id.
     */
    public void onRefreshServices() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        educ_services service = retrofit.create(educ_services.class);
        Call<List<EducServices>> call = service.getEducServices(user_id, token);
        call.enqueue(new Callback<List<EducServices>>() {
            @Override
            public void onResponse(Call<List<EducServices>> call, Response<List<EducServices>> response) {
                if(response.isSuccessful()) {
                    if (response.body().size() == 0) {
                        listView.setVisibility(View.INVISIBLE);
                        alert.setVisibility(View.VISIBLE);
                        alert.setText("Список курсов пуст.");
                    } else {
                        servicesData = response.body();
                        educServicesAdapter = new EducServicesAdapter(EducServicesActivity.this, servicesData);
                        listView.setAdapter(educServicesAdapter);
                        listView.setVisibility(View.VISIBLE);
                        alert.setVisibility(View.INVISIBLE);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<EducServices>> call, Throwable t) {
                Toast.makeText(EducServicesActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions map onto whichever list the current mode loaded.
        if (type == 0) {
            EducContracts currentClicked = contractsData.get(position);
            // A contract whose active flag is 0 opens its contract page in the in-app browser. Any
            // other value opens the contract's account: a history screen for staff, or a dialog
            // for other roles.
            if (currentClicked.getActive() == 0) {
                Intent intent = new Intent(EducServicesActivity.this, BrowserActivity.class);
                // For example, student_id 5, contract id 12 and user_id 3 give CDN_URL +
                // educ/contract?mobile=mobile&student_id=5&contract_id=12&user_id=3&token=
                // followed by the stored token.
                intent.putExtra(DataManager.URL_BROWSER, DataManager.CDN_URL + "educ/contract?mobile=mobile&student_id=" + student_id +
                        "&contract_id=" + currentClicked.getId() + "&user_id=" + user_id + "&token=" + token);
                startActivity(intent);
            } else {
                if (role == DataManager.AUTH_TYPE_ADMIN || role == DataManager.AUTH_TYPE_TEACHER) {
                    Intent intent = new Intent(EducServicesActivity.this, AccountHistoryActivity.class);
                    intent.putExtra(DataManager.ACCOUNT, currentClicked.getId());
                    intent.putExtra(DataManager.USER_ID, student_id);
                    startActivity(intent);
                } else {
                    // Uses the platform FragmentManager, matching the android.app imports, and
                    // hands the student and account ids to the dialog as its arguments bundle.
                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    AccountDialog newDialog = new AccountDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt(DataManager.USER_ID, student_id);
                    bundle.putInt(DataManager.ACCOUNT, currentClicked.getId());
                    newDialog.setArguments(bundle);
                    newDialog.show(transaction, "dialog");
                }
            }
        } else {
            EducServices currentClicked = servicesData.get(position);
            Intent intent = new Intent(EducServicesActivity.this, BrowserActivity.class);
            // Mode 1 opens the same page path, but with service_id in place of contract_id, so the
            // page receives a service rather than an existing contract.
            intent.putExtra(DataManager.URL_BROWSER, DataManager.CDN_URL + "educ/contract?mobile=mobile&student_id=" + student_id +
                    "&service_id=" + currentClicked.getId() + "&user_id=" + user_id + "&token=" + token);
            startActivity(intent);
        }
    }
}
