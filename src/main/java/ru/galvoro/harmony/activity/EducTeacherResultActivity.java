/*
 * Loads a per-lesson sheet of students for one service and lesson, both taken from intent extras,
 * and lets the user mark each student on or off before sending the marks back. The load response
 * fills two parallel arrays, students_id and status, in row order, and passes the status array to
 * the adapter. Item taps and the select-all menu item change that array and then call
 * notifyDataSetChanged. The save button sends both arrays whole, with the user id and token, to a
 * separate endpoint. The loading field holds whichever progress dialog was opened last.
 */
package ru.galvoro.harmony.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import ru.galvoro.harmony.adapter.EducTeacherAdapter;
import ru.galvoro.harmony.intarface.educ_save_teacher;
import ru.galvoro.harmony.intarface.educ_teacher;
import ru.galvoro.harmony.models.EducTeacher;
import ru.galvoro.harmony.models.Result;
import ru.galvoro.harmony.utils.DataManager;

public class EducTeacherResultActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    SharedPreferences sPref;
    String token;

    ListView listViewEducTeacher;
    EducTeacherAdapter adapter;
    TextView alert;
    Button buttonEducTeacher;
    ProgressDialog loading;

    int user_id, service_id, lesson_id;
    /**
     * Index i in both arrays is row i of the loaded list; both stay null until a non-empty load.
     */
    long[] students_id;
    boolean[] status;
    /**
     * The value the next select-all applies. It alternates, so the first press marks everyone true
     * and the second marks everyone false.
     */
    boolean all_status = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educ_teacher_result);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Covers the initial sheet load. It is closed in every outcome of that request.
        loading = ProgressDialog.show(EducTeacherResultActivity.this, "ДОУ", "Загружаем табель");

        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");

        Intent intent = getIntent();
        service_id = intent.getIntExtra(DataManager.ID, 0);
        lesson_id = intent.getIntExtra(DataManager.ID_2, 0);

        alert = findViewById(R.id.alert_educ_teacher);

        listViewEducTeacher = findViewById(R.id.listViewEducTeacher);
        listViewEducTeacher.setOnItemClickListener(this);

        buttonEducTeacher = findViewById(R.id.buttonEducTeacher);
        buttonEducTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCount is 0 until an adapter with rows is set, so the button does nothing
                // before a non-empty load.
                if (listViewEducTeacher.getCount() != 0) {
                    // Replaces the loading reference, so the dismiss calls after this refer to the
                    // save dialog.
                    loading = ProgressDialog.show(EducTeacherResultActivity.this, "Отправляем", "Сохранение заказа");

                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(DataManager.API_URL)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                    educ_save_teacher service = retrofit.create(educ_save_teacher.class);
                    // Sends the full arrays, not only changed rows, so the server gets every
                    // student's current mark. For rows with ids 17 and 23, both loaded as status
                    // 1, after tapping the second row it gets students_id {17, 23} and status
                    // {true, false}.
                    Call<Result> call = service.sendEducStudents(
                            user_id,
                            token,
                            service_id,
                            lesson_id,
                            students_id,
                            status
                    );
                    call.enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            if(response.isSuccessful()) {
                                // Shows the server's result text; a non-successful status shows
                                // nothing and only closes the dialog.
                                Toast.makeText(EducTeacherResultActivity.this, response.body().getResult(), Toast.LENGTH_LONG).show();
                            }
                            loading.dismiss();
                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {
                            Toast.makeText(EducTeacherResultActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                            loading.dismiss();
                        }
                    });
                }
            }
        });


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        educ_teacher service = retrofit.create(educ_teacher.class);
        Call<List<EducTeacher>> call = service.getTeacher(user_id, token, service_id, lesson_id);
        call.enqueue(new Callback<List<EducTeacher>>() {
            @Override
            public void onResponse(Call<List<EducTeacher>> call, Response<List<EducTeacher>> response) {
                // A non-successful status skips this block, so no arrays or adapter are created
                // and the save button's count check keeps it inactive.
                if(response.isSuccessful()) {
                    int size = response.body().size();
                    if (size == 0) {
                        listViewEducTeacher.setVisibility(View.INVISIBLE);
                        buttonEducTeacher.setVisibility(View.INVISIBLE);
                        alert.setVisibility(View.VISIBLE);
                        alert.setText("Ничего не найдено");
                    } else {
                        listViewEducTeacher.setVisibility(View.VISIBLE);
                        buttonEducTeacher.setVisibility(View.VISIBLE);
                        alert.setVisibility(View.INVISIBLE);

                        students_id = new long[size];
                        status = new boolean[size];
                        for (int i = 0; i < size; i++) {
                            students_id[i] = response.body().get(i).getStudentId();
                            // Status 1 from the server becomes true and any other value false; for
                            // statuses 1, 0, 2 the array is {true, false, false}.
                            status[i] = response.body().get(i).getStatus() == 1;
                        }

                        // Passes the status array itself, the one onItemClick and select-all
                        // modify before calling notifyDataSetChanged on this adapter.
                        adapter = new EducTeacherAdapter(EducTeacherResultActivity.this,
                                response.body(),
                                status);
                        listViewEducTeacher.setAdapter(adapter);
                    }
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(Call<List<EducTeacher>> call, Throwable t) {
                Toast.makeText(EducTeacherResultActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                loading.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.active_food_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_all:
                // Nothing to toggle until the list has been loaded
                if (status == null) {
                    return true;
                }
                // Writes all_status into every row, then flips it for the next press. Presses
                // therefore alternate between all true and all false, regardless of individual
                // taps in between.
                for (int i = 0; i < status.length; i++) {
                    status[i] = all_status;
                }
                adapter.notifyDataSetChanged();
                all_status = !all_status;
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips one student's mark. status is non-null here because rows exist only after a
        // non-empty load has filled it.
        status[position] = !status[position];
        adapter.notifyDataSetChanged();
    }
}
