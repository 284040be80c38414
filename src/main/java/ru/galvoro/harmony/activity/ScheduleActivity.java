/*
 * Chooses one of two schedule queries from the intent and shows the result once per creation. If
 * the ID extra is present, it looks up that lesson's weekday in the local schedule table and asks
 * for the teacher's or room's lessons on that day. Otherwise it sends the four SEARCH filters,
 * with 0 for any that are missing. A progress dialog covers the wait. The callback then fills the
 * list through ScheduleSearchAdapter or shows an alert for an empty result.
 */
package ru.galvoro.harmony.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.adapter.ScheduleSearchAdapter;
import ru.galvoro.harmony.intarface.schedule_search_lesson;
import ru.galvoro.harmony.intarface.schedule_search_params;
import ru.galvoro.harmony.models.Schedule;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

/**
 * Lessons found either for a lesson picked in ScheduleDialog (ID = lesson, ID_2 = 0 for the
 * teacher's schedule, 1 for the room's) on that lesson's weekday, or for the SEARCH_* filters of
 * ScheduleSearchActivity.
 */
public class ScheduleActivity extends AppCompatActivity {

    ListView scheduleListView;
    TextView alert;
    ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        scheduleListView = findViewById(R.id.listViewSchedule);
        alert = findViewById(R.id.alert_schedule);

        // Built once; whichever branch runs creates its service from this client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Intent intent = getIntent();
        Call<List<Schedule>> call;
        // The presence of ID, not its value, selects lesson mode, so even a lesson id of 0 takes
        // this path.
        if (intent.hasExtra(DataManager.ID)) {
            // Passed through as the query's first argument; it also sets the title, with 0 giving
            // the teacher's schedule and any other value the room's occupancy.
            int item = intent.getIntExtra(DataManager.ID_2, 0);
            setTitle(item == 0 ? "Расписание учителя" : "Занятость кабинета");
            int lesson = intent.getIntExtra(DataManager.ID, 0);
            // The lesson's own weekday (from 1 for Monday), as ScheduleFragment stored it.
            Cursor cursor = new DBHelper(this).getReadableDatabase().query("schedule", new String[]{"week_day"},
                    "subject_lesson_id = ?", new String[]{String.valueOf(lesson)}, null, null, null);
            // Only the first matching row is read; its week_day goes into the request so the
            // results are for that lesson's day.
            cursor.moveToFirst();
            int weekday = cursor.getInt(0);
            cursor.close();
            call = retrofit.create(schedule_search_lesson.class).getSchedule(item, lesson, weekday);
        } else {
            setTitle("Результаты поиска");
            // Any missing filter is sent as 0.
            call = retrofit.create(schedule_search_params.class).getSchedule(
                    intent.getIntExtra(DataManager.SEARCH_CLASSES_SCHEDULE, 0),
                    intent.getIntExtra(DataManager.SEARCH_WEEK_DAY_SCHEDULE, 0),
                    intent.getIntExtra(DataManager.SEARCH_TEACHER_SCHEDULE, 0),
                    intent.getIntExtra(DataManager.SEARCH_ROOM_SCHEDULE, 0));
        }

        loading = ProgressDialog.show(this, "Загрузка", "Расписание...");
        call.enqueue(new Callback<List<Schedule>>() {
            @Override
            public void onResponse(Call<List<Schedule>> call, Response<List<Schedule>> response) {
                // A non-2xx reply leaves the list and alert as the layout set them and only closes
                // the dialog.
                if (response.isSuccessful()) {
                    if (response.body().size() == 0) {
                        scheduleListView.setVisibility(View.INVISIBLE);
                        alert.setVisibility(View.VISIBLE);
                        alert.setText("Занятий не найдено");
                    } else {
                        scheduleListView.setAdapter(new ScheduleSearchAdapter(ScheduleActivity.this, response.body()));
                        scheduleListView.setVisibility(View.VISIBLE);
                        alert.setVisibility(View.INVISIBLE);
                    }
                }
                loading.cancel();
            }

            @Override
            public void onFailure(Call<List<Schedule>> call, Throwable t) {
                Toast.makeText(ScheduleActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                loading.cancel();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
