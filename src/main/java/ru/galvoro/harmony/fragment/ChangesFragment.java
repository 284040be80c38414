/*
 * Shows schedule changes grouped by date in an expandable list, cached in the local SQLite table
 * "changes". The cSelection argument chooses the mode. With 0, only rows with status 1 are shown,
 * using the first item layout. Any other value shows every row, using the second layout. onRefresh
 * replaces the cached rows only after a successful response, and it calls showChanges after any
 * server response, so cached rows still appear when the server returns an error.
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
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.adapter.ChangesAdapter;
import ru.galvoro.harmony.intarface.changes;
import ru.galvoro.harmony.models.ChangeData;
import ru.galvoro.harmony.models.Changes;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

public class ChangesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    Activity mActivity;
    SharedPreferences sPref;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ExpandableListView elvMainChanges;
    TextView alertChanges;
    SQLiteDatabase db;
    DBHelper dbHelper;
    /**
     * Stays 0, the status-1-only mode, unless the arguments supply another value.
     */
    int cSelection = 0;

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

    @Override
    //создание фрагмента
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_changes, container, false);
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        dbHelper = new DBHelper(mActivity);
        db = dbHelper.getWritableDatabase();
        alertChanges = (TextView) rootView.findViewById(R.id.alert_changes);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.changes_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        elvMainChanges = (ExpandableListView) rootView.findViewById(R.id.eListView_changes);
        Bundle extra = getArguments();
        // Bundle.getInt returns 0 when the key is missing, so leaving out the key also selects the
        // status-1-only mode.
        if (extra != null) cSelection = extra.getInt(DataManager.CHANGES_SELECTION);
        onRefresh();
        return rootView;
    }

    @Override
    //обновление изменений
    public void onRefresh() {
        // Falls back to -1 when no user id has been stored.
        int user_id = sPref.getInt(DataManager.AUTH_USER_ID,-1);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        changes api =  retrofit.create(changes.class);
        Call<List<Changes>> call = api.getChanges(user_id);
        call.enqueue(new Callback<List<Changes>>() {
            @Override
            public void onResponse(Call<List<Changes>> call, Response<List<Changes>> response) {
                if (response.isSuccessful()){
                    // Old rows are removed only once a successful response has arrived, so a
                    // failed request keeps the previous cache.
                    db.delete("changes",null,null);
                    for (int i = 0; i < response.body().size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("class_name",response.body().get(i).getClassname());
                        cv.put("status",response.body().get(i).getStatus());
                        cv.put("date", response.body().get(i).getDate());
                        cv.put("text", response.body().get(i).getText());
                        db.insert("changes",null,cv);
                    }
                }
                showChanges();
            }
            @Override
            public void onFailure(Call<List<Changes>> call, Throwable t) {
                Toast.makeText(mActivity, R.string.error_connecting,Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void showChanges(){
        ArrayList<ChangeData> data = new ArrayList<>();
        // The outer query lists each distinct date, stored in seconds, and each becomes one group.
        // In mode 0 only dates that have at least one row with status 1 are listed. There is no
        // ORDER BY, so the group order is left to SQLite.
        Cursor cursor = db.rawQuery("select DISTINCT date from changes" + ((cSelection == 0)? " where status = 1" : ""),null);
        while (cursor.moveToNext()) {
            int dateSeconds = cursor.getInt(cursor.getColumnIndex("date"));
            // For each date, the inner query fetches that date's rows, and in mode 0 it also
            // filters on status. For example, the date 1600000000 in mode 0 gives the selection
            // arguments {"1600000000", "1"}.
            Cursor c = db.query("changes", null, "date = ?" + ((cSelection == 0)? " AND status = ?" : ""), (cSelection == 0)? new String[] {String.valueOf(dateSeconds), String.valueOf(1)} : new String[] {String.valueOf(dateSeconds)}, null, null, null);

            ArrayList<ChangeData.Change> changes = new ArrayList<>();

            while (c.moveToNext()) {
                int classNameColumn = c.getColumnIndex("class_name");
                int textColumn = c.getColumnIndex("text");
                changes.add(new ChangeData.Change(c.getString(classNameColumn),c.getString(textColumn)));
            }
            c.close();
            Date d = new Date();
            // The value is cast to long before multiplying. An int product would overflow once the
            // seconds exceed about 2,147,483, whereas 1600000000 seconds becomes 1600000000000
            // milliseconds correctly.
            d.setTime((long) dateSeconds * 1000);
            // The date is formatted as the day number and the full month name in the default
            // locale, and used as the group title.
            SimpleDateFormat format = new SimpleDateFormat("dd MMMM");
            String date = format.format(d);
            data.add(new ChangeData(date, changes));
        }
        cursor.close();
        if (data.size() == 0) {
            elvMainChanges.setVisibility(View.INVISIBLE);
            alertChanges.setVisibility(View.VISIBLE);
            alertChanges.setText("Изменений в расписание уроков нет");
        } else {
            // The item layout follows the same mode as the queries: 0 selects the first layout,
            // and any other value selects the second.
            ChangesAdapter changesAdapter = new ChangesAdapter(mActivity, data, (cSelection == 0)? R.layout.layout_item_changes_1 : R.layout.layout_item_changes_2);
            elvMainChanges.setAdapter(changesAdapter);
            // This branch runs only when data holds at least one group, so group 0 exists to be
            // expanded.
            elvMainChanges.expandGroup(0);
            elvMainChanges.setVisibility(View.VISIBLE);
            alertChanges.setVisibility(View.INVISIBLE);
        }
        // The spinner is stopped whether groups were found or not.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
