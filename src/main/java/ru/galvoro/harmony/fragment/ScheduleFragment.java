/*
 * Shows one weekday of a timetable from a local SQLite table, refreshing that table from the API
 * first. onCreateView picks whose schedule to load (the selected child for a parent, otherwise the
 * signed-in user) and which day to show. onRefresh then fetches the schedule and, on success,
 * replaces every row of the schedule table before showSchedule queries the chosen day. Failures
 * and error statuses keep the old rows, so the last fetched timetable is still shown. Tapping a
 * lesson opens ScheduleDialog with that lesson's id.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.adapter.ScheduleAdapter;
import ru.galvoro.harmony.dialog.ScheduleDialog;
import ru.galvoro.harmony.intarface.schedule;
import ru.galvoro.harmony.models.Schedule;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

public class ScheduleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    Activity mActivity;
    ListView scheduleListView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View rootView;
    SQLiteDatabase db;
    DBHelper dbHelper;
    SharedPreferences sPref;
    ScheduleAdapter adapter;
    TextView alertSchedule;
    /**
     * Zero-based weekday index, Monday being 0; showSchedule adds 1 before comparing it with
     * week_day.
     */
    int sSelection;
    int user_id;
    int user_role;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);

        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        dbHelper = new DBHelper(mActivity);
        db = dbHelper.getWritableDatabase();

        user_role = sPref.getInt(DataManager.AUTH_ROLE, DataManager.AUTH_TYPE_GUEST);

        if (user_role == DataManager.AUTH_TYPE_PARENT) {
            // -1 when no id is stored; the request is still sent with it.
            user_id = sPref.getInt(DataManager.AUTH_SELECT_CHILD, -1);
        } else {
            user_id = sPref.getInt(DataManager.AUTH_USER_ID, -1);
        }

        // Sunday falls back to the first day of the week
        sSelection = new Date().getDay() - 1 >= 0 ? new Date().getDay() - 1 : 0;

        // A day given in the arguments takes precedence over today; if the bundle lacks the key,
        // getInt yields 0, which is Monday.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sSelection = bundle.getInt(DataManager.SCHEDULE_SELECTION);
        }

        alertSchedule = rootView.findViewById(R.id.schedule_notification);
        mSwipeRefreshLayout = rootView.findViewById(R.id.schedule_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        scheduleListView = rootView.findViewById(R.id.listView_schedule);
        scheduleListView.setOnItemClickListener(this);

        onRefresh();

        return rootView;
    }

    @Override
    public void onRefresh() {
        new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(schedule.class)
                .getSchedule(user_id)
                .enqueue(new Callback<List<Schedule>>() {
                    @Override
                    public void onResponse(Call<List<Schedule>> call, Response<List<Schedule>> response) {
                        if (response.isSuccessful()) {
                            // The table is emptied only after a successful answer, so a failed
                            // fetch leaves the previous timetable in place; the table holds one
                            // schedule at a time, whoever it was fetched for.
                            db.delete("schedule", null, null);
                            // Reused for each lesson; all seven columns are put on every pass, so
                            // each insert writes a complete new row.
                            ContentValues cv = new ContentValues();
                            for (int i = 0; i < response.body().size(); i++) {
                                cv.put("subject_lesson_id", response.body().get(i).getLessonId());
                                cv.put("class_name", response.body().get(i).getClassName());
                                cv.put("subject_seq", response.body().get(i).getSubjectSeq());
                                cv.put("week_day", response.body().get(i).getWeekDay());
                                cv.put("subject_name", response.body().get(i).getSubjectName());
                                cv.put("teacher_name", response.body().get(i).getTeacherName());
                                cv.put("room_name", response.body().get(i).getRoomName());
                                db.insert("schedule", null, cv);
                            }
                        }
                        // Called for success and error statuses alike; with an error status the
                        // stored rows are shown unchanged.
                        showSchedule();
                    }

                    @Override
                    public void onFailure(Call<List<Schedule>> call, Throwable t) {
                        Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
                        Log.d(DataManager.LOG_TAG, "onFailure: " + t);
                        showSchedule();
                    }
                });
    }

    public void showSchedule() {
        String sql = "week_day = ?";
        // Example: on a Wednesday getDay is 3, sSelection is 2, and rows with week_day 3 are
        // listed in subject_seq order.
        Cursor cursor = db.query("schedule", null, sql, new String[]{String.valueOf(sSelection + 1)}, null, null, "subject_seq ASC");
        if (cursor.getCount() == 0) {
            scheduleListView.setVisibility(View.INVISIBLE);
            alertSchedule.setVisibility(View.VISIBLE);
            alertSchedule.setText("У вас нет занятий");
            // The cursor is closed only in this branch; in the other branch the adapter keeps it
            // open for the list.
            cursor.close();
        } else {
            adapter = new ScheduleAdapter(mActivity, R.layout.layout_item_lesson, cursor, user_role);
            scheduleListView.setAdapter(adapter);
            scheduleListView.setVisibility(View.VISIBLE);
            alertSchedule.setVisibility(View.INVISIBLE);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Cursor cursor = adapter.getItem(position);
        // subject_lesson_id of the tapped row is the only value the dialog receives.
        int lessonId = cursor.getInt(cursor.getColumnIndex("subject_lesson_id"));

        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        ScheduleDialog dialog = new ScheduleDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(DataManager.ID, lessonId);
        dialog.setArguments(bundle);
        // The dialog is shown through the activity's fragment manager under the tag dialog; show
        // commits the transaction.
        dialog.show(ft, "dialog");
    }

}
