/*
 * Shows the bell schedule for the building number stored in preferences, caching it in the local
 * SQLite table "bell". onCreateView opens the database through DBHelper, reads the number (default
 * 1), and calls onRefresh. onRefresh empties the table, fetches the schedule asynchronously,
 * inserts each returned row, and then calls showBells. showBells re-reads the table into a cursor
 * adapter, or shows a message when the table is empty. A network failure only shows a toast and
 * stops the spinner.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ru.galvoro.harmony.adapter.BellAdapter;
import ru.galvoro.harmony.intarface.bells;
import ru.galvoro.harmony.models.Bells;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

public class BellFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    Activity mActivity;
    SharedPreferences sPref;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView bellList;
    TextView alertBells;
    SQLiteDatabase db;
    DBHelper dbHelper;
    Cursor cursor;
    int housing;

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bell, container, false);

        dbHelper = new DBHelper(mActivity);
        // This one writable database is held for the fragment's lifetime. onRefresh deletes and
        // inserts through it, and showBells queries it.
        db = dbHelper.getWritableDatabase();

        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        // Falls back to building 1 when no number has been stored.
        housing = sPref.getInt(DataManager.HOUSING_NUMBER,1);

        alertBells = (TextView) rootView.findViewById(R.id.alert_bells);
        bellList = (ListView) rootView.findViewById(R.id.listViewBalls);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.bells_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // This first cursor is replaced as soon as showBells runs its own query.
        cursor = db.query("bell", null, null, null, null, null, null);
        onRefresh();
        return rootView;
    }

    @Override
    //обновление списка звонков
    public void onRefresh() {
        // The table is emptied before the request is sent. As a result, a non-successful response
        // leads showBells to find no rows and show the no-schedule text, and a network failure
        // leaves the table empty for the next showBells.
        db.delete("bell",null,null);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        bells api =  retrofit.create(bells.class);
        Call<List<Bells>> call = api.getBell(housing);
        call.enqueue(new Callback<List<Bells>>() {
            @Override
            public void onResponse(Call<List<Bells>> call, Response<List<Bells>> response) {
                if (response.isSuccessful()){
                    // A single ContentValues is reused for every row. Each loop pass overwrites
                    // the same three keys before inserting, so each row gets its own values.
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < response.body().size(); i++) {
                        cv.put("begin_time",response.body().get(i).getTimeBegin());
                        cv.put("end_time",response.body().get(i).getTimeEnd());
                        cv.put("type", response.body().get(i).getType());
                        db.insert("bell",null,cv);
                    }
                    showBells();
                }   else showBells();
            }
            @Override
            public void onFailure(Call<List<Bells>> call, Throwable t) {
                Toast.makeText(mActivity, R.string.error_connecting,Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void showBells(){
        cursor = db.query("bell", null, null, null, null, null, null);
        // An empty table hides the list and shows the alert text instead.
        if (cursor.getCount() == 0) {
            bellList.setVisibility(View.INVISIBLE);
            alertBells.setVisibility(View.VISIBLE);
            alertBells.setText("Расписание звонков отсутствует");
        } else {
            // BellAdapter reads rows straight from this cursor, so the cursor stays open while the
            // adapter uses it.
            BellAdapter adapter = new BellAdapter(mActivity, R.layout.layout_item_bell, cursor);
            bellList.setVisibility(View.VISIBLE);
            alertBells.setVisibility(View.INVISIBLE);
            bellList.setAdapter(adapter);
        }
        // The spinner is stopped in both branches.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
