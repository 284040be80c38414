/*
 * Shows the students stored in the local "students" table as a swipe-to-refresh list, combined
 * with account data fetched from the server, and opens an AccountDialog for a tapped row.
 * onCreateView opens the database and preferences, draws the list from local rows at once, then
 * starts a refresh. onRefresh asks the accounts endpoint with the saved user id and token; on
 * success it stores the returned list in childsList and redraws through showAccounts. onItemClick
 * reads ids from the adapter's cursor row, so it depends on showAccounts having built an adapter.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import ru.galvoro.harmony.adapter.AccountsAdapter;
import ru.galvoro.harmony.dialog.AccountDialog;
import ru.galvoro.harmony.intarface.accounts;
import ru.galvoro.harmony.models.Accounts;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

public class ChildsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, and used as the Context for the database,
     * preferences, toasts and the fragment manager.
     */
    Activity mActivity;
    ListView childList;
    TextView alertChilds;
    /**
     * Stays null until the first successful response, so the first showAccounts call hands the
     * adapter a null list.
     */
    List<Accounts> childsList;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View rootView;

    SQLiteDatabase db;
    DBHelper dbHelper;
    SharedPreferences sPref;
    AccountsAdapter adapter;
    /**
     * Replaced on every showAccounts call; the adapter built in that call reads its rows from this
     * cursor.
     */
    Cursor cursor;

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        mActivity = act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_childs, container, false);

        dbHelper = new DBHelper(mActivity);
        db = dbHelper.getWritableDatabase();
        // The auth user id and token stored here are read again on every refresh rather than
        // cached in fields.
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);

        alertChilds = (TextView) rootView.findViewById(R.id.alert_childs);

        childList = (ListView) rootView.findViewById(R.id.listViewChilds);
        childList.setOnItemClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.childs_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Local rows are drawn before the network answer so the list is filled without waiting for
        // the server.
        showAccounts();

        // onRefresh is called directly here rather than by a swipe gesture, so the indicator has
        // to be switched on by hand.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();

        return rootView;
    }

    @Override
    public void onRefresh() {
        // If nothing is stored, the defaults 0 and "" are sent as they are; the request is still
        // made.
        int user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        String token = sPref.getString(DataManager.AUTH_TOKEN, "");

        Retrofit retrofit = new Retrofit.Builder().baseUrl(DataManager.API_URL).addConverterFactory(GsonConverterFactory.create()).build();
        accounts client = retrofit.create(accounts.class);
        Call<List<Accounts>> call = client.getAccounts(user_id, token, DataManager.API_VERSION);
        call.enqueue(new Callback<List<Accounts>>() {
            @Override
            public void onResponse(Call<List<Accounts>> call, Response<List<Accounts>> response) {
                if (response.isSuccessful()) {
                    // The new body replaces the previous list, and showAccounts queries the table
                    // again and builds a fresh adapter over both.
                    childsList = response.body();
                    showAccounts();
                } else {
                    // On a non-success status the previous list and adapter stay on screen; only
                    // the indicator is cleared.
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(Call<List<Accounts>> call, Throwable t) {
                Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void showAccounts() {
        // The children come from the local database, the balances from the last server response
        cursor = db.query("students", null, null, null, null, null, null);

        // With no local rows the server list is not shown at all, because the adapter is built
        // only over the cursor.
        if (cursor.getCount() == 0) {
            childList.setVisibility(View.INVISIBLE);
            alertChilds.setVisibility(View.VISIBLE);
            alertChilds.setText("За вами не прикреплены дети");
        } else {
            // A new adapter is created on each call instead of updating the old one, so every
            // redraw rebinds the list.
            adapter = new AccountsAdapter(mActivity, R.layout.layout_item_childs, cursor, childsList);
            childList.setVisibility(View.VISIBLE);
            alertChilds.setVisibility(View.INVISIBLE);
            childList.setAdapter(adapter);
        }

        // Clears the indicator for both the local-only first draw and the redraw after a
        // successful response.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returns the Cursor for the tapped row, and the columns are looked up by name
        // in that row.
        Cursor c = adapter.getItem(position);
        int student_id_index = c.getColumnIndex("student_id");
        int class_id_index = c.getColumnIndex("class_id");
        int class_name_index = c.getColumnIndex("class_name");

        int student_id = c.getInt(student_id_index);
        int class_id = c.getInt(class_id_index);
        String class_name = c.getString(class_name_index);

        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        AccountDialog dialog = new AccountDialog();
        Bundle args = new Bundle();

        // The student id is passed under the USER_ID key, together with the class id and class
        // name, as the dialog's arguments.
        args.putInt(DataManager.USER_ID, student_id);
        args.putInt(DataManager.CLASS_ID, class_id);
        args.putString(DataManager.NAME, class_name);
        dialog.setArguments(args);

        dialog.show(ft, "dialog");
    }
}
