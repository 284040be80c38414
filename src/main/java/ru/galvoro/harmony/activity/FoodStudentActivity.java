/*
 * Lists the meal complexes offered to the user for one date, lets each one be toggled on or off,
 * and saves those states to the server. loadFood fetches the complexes for the current date, fills
 * the parallel arrays complex_id and status in list order, and hands the list and status to
 * FoodStudentAdapter. Row taps and the select-all menu item flip entries of status and ask the
 * adapter to redraw, and the save button sends complex_id and status as they stand. Picking a date
 * sets date and calls loadFood again, which replaces both arrays.
 */
package ru.galvoro.harmony.activity;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.adapter.FoodStudentAdapter;
import ru.galvoro.harmony.dialog.DateDialog;
import ru.galvoro.harmony.intarface.food_save_student;
import ru.galvoro.harmony.intarface.food_student;
import ru.galvoro.harmony.models.FoodStudent;
import ru.galvoro.harmony.models.Result;
import ru.galvoro.harmony.utils.DataManager;

public class FoodStudentActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, DateDialog.ISelectedIndex {

    SharedPreferences sPref;
    ProgressDialog loading;
    /**
     * date starts at 0, so the first loadFood call sends 0. After a pick, it holds the chosen
     * value from dates.
     */
    int user_id, date = 0;
    String token;
    ListView listViewFoodStudent;
    /**
     * status[i] and complex_id[i] describe the same complex. Both are rebuilt together on each
     * successful load.
     */
    boolean[] status;
    Button buttonFoodSave, buttonFoodDate;
    long[] complex_id;
    /**
     * The values in dates are seconds; the picker multiplies them by 1000 to get milliseconds.
     */
    List<Integer> dates;
    FoodStudentAdapter adapter;
    /**
     * all_status starts true, so the first select-all tap marks every complex true.
     */
    boolean all_status = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_student);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");

        listViewFoodStudent = findViewById(R.id.listViewFoodStudent);
        listViewFoodStudent.setOnItemClickListener(this);

        buttonFoodSave = findViewById(R.id.buttonFoodSave);
        buttonFoodSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list nothing is sent. Otherwise both arrays come from the last
                // successful load, including any toggles made since then.
                if (listViewFoodStudent.getCount() != 0) {
                    loading = ProgressDialog.show(FoodStudentActivity.this, "Отправляем", "Сохранение заказа");
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(DataManager.API_URL).addConverterFactory(GsonConverterFactory.create()).build();
                    food_save_student service = retrofit.create(food_save_student.class);
                    Call<Result> call = service.sendFoodStudent(user_id, token, complex_id, status);
                    call.enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            if (response.isSuccessful()) {
                                Toast.makeText(FoodStudentActivity.this, response.body().getResult(), Toast.LENGTH_LONG).show();
                                Log.d(DataManager.LOG_TAG, "onResponse: " + response.body().getResult());
                            }
                            // The dialog is dismissed after either outcome. A non-successful
                            // status shows no message.
                            loading.dismiss();
                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {
                            Toast.makeText(FoodStudentActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                            loading.dismiss();
                        }
                    });
                }
            }
        });

        buttonFoodDate = findViewById(R.id.buttonFoodDate);
        buttonFoodDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dates comes from the last successful load. The picker opens only when there is
                // more than one date, so none before the first load has succeeded.
                if (dates != null && dates.size() > 1) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    DateDialog dateDialog = new DateDialog();
                    Bundle bundle = new Bundle();
                    Date day = new Date();
                    String[] dateLabels = new String[dates.size()];
                    // Converts seconds to milliseconds. The cast to long comes first because an
                    // int product would overflow for any value above 2,147,483 seconds. Label i
                    // matches dates.get(i), which onSelectedIndex relies on.
                    for (int i = 0; i < dates.size(); i++) {
                        day.setTime((long) dates.get(i) * 1000);
                        dateLabels[i] = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day);
                    }
                    bundle.putStringArray(DataManager.ARRAY, dateLabels);
                    dateDialog.setArguments(bundle);
                    dateDialog.show(fragmentTransaction, "dialog");
                }
            }
        });
        // The first load runs during creation, using date 0.
        loadFood();
    }

    public void loadFood() {
        // Each call shows a new progress dialog and stores it in loading, which the callbacks
        // dismiss.
        loading = ProgressDialog.show(this, "Питание", "Загружаем комплексы");
        Retrofit retrofit = new Retrofit.Builder().baseUrl(DataManager.API_URL).addConverterFactory(GsonConverterFactory.create()).build();
        food_student service = retrofit.create(food_student.class);
        Call<FoodStudent> call = service.getFoodStudent(user_id, token, date);
        call.enqueue(new Callback<FoodStudent>() {
            @Override
            public void onResponse(Call<FoodStudent> call, Response<FoodStudent> response) {
                // On an unsuccessful response, the previous arrays, dates and adapter stay as they
                // were.
                if (response.isSuccessful()) {
                    int count = response.body().getComplexes().size();
                    Date day = new Date();
                    // The response date is also in seconds. It labels the date button with the day
                    // actually returned, which may differ from the requested date 0.
                    day.setTime((long) response.body().getDate() * 1000);
                    dates = response.body().getDates();
                    buttonFoodDate.setText("Выбрать дату (" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day) + ")");
                    // New arrays sized to the complex count replace the old ones, so their indices
                    // line up with the list given to the adapter.
                    complex_id = new long[count];
                    status = new boolean[count];
                    for (int z = 0; z < count; z++) {
                        complex_id[z] = response.body().getComplexes().get(z).getComplexItemId();
                        status[z] = response.body().getComplexes().get(z).getStatus();
                    }
                    // The status array passed here is the same array that row taps and select-all
                    // change and that the save button sends.
                    adapter = new FoodStudentAdapter(FoodStudentActivity.this, response.body().getComplexes(), status);
                    listViewFoodStudent.setAdapter(adapter);
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(Call<FoodStudent> call, Throwable t) {
                Toast.makeText(FoodStudentActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                loading.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.active_food_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_all: {
                // Every status is set to all_status before the flag flips, so taps alternate
                // between all true and all false. Nothing to toggle until a list has been loaded.
                if (status == null) {
                    return true;
                }
                Arrays.fill(status, all_status);
                adapter.notifyDataSetChanged();
                all_status = !all_status;
                return true;
            }
            case android.R.id.home: {
                // The Up arrow closes this screen.
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list position matches the status index because both follow the order of
        // getComplexes().
        status[position] = !status[position];
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectedIndex(Integer index) {
        // index is a position in dates, in the same order as the labels built by the date button
        // handler. The reload then replaces the complexes and arrays for the new date.
        date = dates.get(index);
        loadFood();
    }
}
