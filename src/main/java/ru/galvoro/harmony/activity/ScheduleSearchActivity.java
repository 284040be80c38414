/*
 * Builds a schedule search form with four spinners (week day, class, teacher, room) and opens
 * ScheduleActivity with the chosen filters. onCreate fills the week-day spinner from a resource
 * and fetches class, teacher and room lists with Retrofit in the background. A progress dialog
 * stays up until the call succeeds or fails. Each list is kept as a pair of parallel name and id
 * lists whose index 0 is an "all" entry with id 0. onClick turns each spinner position back into
 * an id through these lists and passes the ids as intent extras.
 */
package ru.galvoro.harmony.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.intarface.schedule_search;
import ru.galvoro.harmony.models.ScheduleSearch;
import ru.galvoro.harmony.utils.DataManager;

public class ScheduleSearchActivity extends AppCompatActivity implements View.OnClickListener {
    Spinner spinnerWeekDay, spinnerTeacher, spinnerRoom, spinnerClass;
    Button buttonSearch;

    /**
     * Names feed the class spinner and ids sit at the same indexes, so spinner position i maps to
     * classesId.get(i); the teacher and room pairs below follow the same rule.
     */
    ArrayList<String> classesName = new ArrayList<>();
    ArrayList<Integer> classesId = new ArrayList<>();

    ArrayList<String> teacherName = new ArrayList<>();
    ArrayList<Integer> teacherId = new ArrayList<>();

    ArrayList<String> roomName = new ArrayList<>();
    ArrayList<Integer> roomId = new ArrayList<>();

    ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_search);

        // Seeding index 0 before the request means every spinner offers an "all" choice with id 0,
        // even when the request fails and nothing else is added.
        classesName.add("Все");
        classesId.add(0);
        teacherName.add("Все");
        teacherId.add(0);
        roomName.add("Все");
        roomId.add(0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Поиск по расписанию");

        spinnerWeekDay = findViewById(R.id.spinner_day);
        spinnerTeacher = findViewById(R.id.spinner_teacher);
        spinnerRoom = findViewById(R.id.spinner_room);
        spinnerClass = findViewById(R.id.spinner_class);

        buttonSearch = findViewById(R.id.button_search);

        buttonSearch.setOnClickListener(this);

        ArrayAdapter<CharSequence> adapterSpinnerWeekDay = ArrayAdapter.createFromResource(this, R.array.scheduleSpinner, android.R.layout.simple_list_item_1);
        spinnerWeekDay.setAdapter(adapterSpinnerWeekDay);
        // Date.getDay() returns 1 for Monday, so Monday selects spinner position 0. onClick adds
        // the 1 back. Sunday (0) has no lessons and falls back to Monday, as ScheduleFragment does.
        spinnerWeekDay.setSelection(Math.max(new Date().getDay() - 1, 0));

        // Dismissed at the end of both callbacks, whichever one runs.
        loading = ProgressDialog.show(this,"Загрузка","Расписание...");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        schedule_search searchSchedule = retrofit.create(schedule_search.class);
        searchSchedule.getData().enqueue(new Callback<ScheduleSearch>() {
            @Override
            public void onResponse(@NonNull Call<ScheduleSearch> call, @NonNull Response<ScheduleSearch> response) {
                // For a non-successful response no spinner gets an adapter, but the dialog below
                // is still cancelled.
                if (response.isSuccessful()) {
                    // Each server entry appends its id and name together, so the first class
                    // received lands at index 1, right after the "all" entry, in both lists.
                    for (int i = 0; i < response.body().getClasses().size(); i++) {
                        classesId.add(response.body().getClasses().get(i).getId());
                        classesName.add(response.body().getClasses().get(i).getName());
                    }
                    spinnerClass.setAdapter(new ArrayAdapter<>(getBaseContext(), R.layout.support_simple_spinner_dropdown_item, classesName));

                    for (int i = 0; i < response.body().getTeachers().size(); i++) {
                        teacherId.add(response.body().getTeachers().get(i).getId());
                        teacherName.add(response.body().getTeachers().get(i).getName());
                    }
                    spinnerTeacher.setAdapter(new ArrayAdapter<>(getBaseContext(), R.layout.support_simple_spinner_dropdown_item, teacherName));

                    for (int i = 0; i < response.body().getRooms().size(); i++) {
                        roomId.add(response.body().getRooms().get(i).getId());
                        roomName.add(response.body().getRooms().get(i).getName());
                    }
                    spinnerRoom.setAdapter(new ArrayAdapter<>(getBaseContext(), R.layout.support_simple_spinner_dropdown_item, roomName));
                }
                loading.cancel();
            }

            @Override
            public void onFailure(@NonNull Call<ScheduleSearch> call, @NonNull Throwable t) {
                Toast.makeText(getBaseContext(), R.string.error_connecting, Toast.LENGTH_LONG).show();
                // Only the seeded "all" entries exist here, so each spinner offers that single
                // choice.
                spinnerClass.setAdapter(new ArrayAdapter<>(getBaseContext(), R.layout.support_simple_spinner_dropdown_item, classesName));
                spinnerTeacher.setAdapter(new ArrayAdapter<>(getBaseContext(), R.layout.support_simple_spinner_dropdown_item, teacherName));
                spinnerRoom.setAdapter(new ArrayAdapter<>(getBaseContext(), R.layout.support_simple_spinner_dropdown_item, roomName));
                loading.cancel();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as this id and simply closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // ArrayAdapter uses the position as the item id, so getSelectedItemId is the index into
        // the parallel id list. Picking the third class entry (position 2) sends classesId.get(2),
        // the id of the second class received, while position 0 sends 0 for all classes.
        Intent intent = new Intent(this, ScheduleActivity.class);
        intent.putExtra(DataManager.SEARCH_CLASSES_SCHEDULE, classesId.get((int) spinnerClass.getSelectedItemId()));
        // Undoes the minus one applied when the day spinner was preselected, so position 0 is sent
        // as day 1.
        intent.putExtra(DataManager.SEARCH_WEEK_DAY_SCHEDULE, (int) spinnerWeekDay.getSelectedItemId() + 1);
        intent.putExtra(DataManager.SEARCH_TEACHER_SCHEDULE, teacherId.get((int) spinnerTeacher.getSelectedItemId()));
        intent.putExtra(DataManager.SEARCH_ROOM_SCHEDULE, roomId.get((int) spinnerRoom.getSelectedItemId()));
        startActivity(intent);
    }
}
