/*
 * Shows the food complexes available to one student, lets the user switch each one on or off, and
 * sends the choices back to the server. onCreate reads the user id and token from shared
 * preferences and the student id from the intent, then fetches the list asynchronously with
 * Retrofit. The response fills the parallel arrays complex_id and status, and status is handed to
 * the adapter, so row taps and the menu's select-all action change it in place and only need a
 * refresh. The save button posts both arrays with the credentials, and does nothing while the list
 * is empty.
 */
package ru.galvoro.harmony.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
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
import ru.galvoro.harmony.adapter.FoodComplexAdapter;
import ru.galvoro.harmony.intarface.food_complex;
import ru.galvoro.harmony.intarface.food_save_complex;
import ru.galvoro.harmony.models.FoodComplex;
import ru.galvoro.harmony.models.Result;
import ru.galvoro.harmony.utils.DataManager;

public class FoodComplexActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    SharedPreferences sPref;

    /**
     * Reused for the initial load and for each save; every callback dismisses whichever dialog was
     * stored here last.
     */
    ProgressDialog loading;

    TextView alert;
    Button buttonFoodComplex;
    ListView listViewFoodComplex;

    /**
     * Parallel arrays indexed by list position: status[i] is the on/off choice for the complex
     * whose id is complex_id[i]. Both stay null until a successful, non-empty load.
     */
    boolean[] status;
    long[] complex_id;

    /**
     * Read in onCreate and sent with every request; a missing extra or preference yields 0 or an
     * empty token.
     */
    int student_id;
    int user_id;
    String token;

    FoodComplexAdapter adapter;

    /**
     * Value the select-all action writes next: it starts true, so the first tap turns every row on
     * and the second turns every row off.
     */
    boolean all_status = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_complex);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        loading = ProgressDialog.show(this, "Питание", "Загружаем комплексы");

        sPref = getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID,0);
        token = sPref.getString(DataManager.AUTH_TOKEN,"");

        Intent intent = getIntent();
        student_id = intent.getIntExtra(DataManager.USER_ID,0);

        setTitle(intent.getStringExtra(DataManager.NAME));

        alert = findViewById(R.id.alert_food_complex);

        listViewFoodComplex = (ListView) findViewById(R.id.listViewFoodComplex);
        listViewFoodComplex.setOnItemClickListener(this);

        buttonFoodComplex = (Button) findViewById(R.id.buttonFoodComplex);
        buttonFoodComplex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A ListView with no adapter, or an empty one, reports 0 rows, so this guard also
                // ensures complex_id and status are non-null for the request below.
                if (listViewFoodComplex.getCount() != 0) {
                    loading = ProgressDialog.show(FoodComplexActivity.this, "Отправляем", "Сохранение заказа");

                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(DataManager.API_URL)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    food_save_complex service = retrofit.create(food_save_complex.class);

                    // The same status array the adapter displays is sent, so the toggles currently
                    // on screen are exactly what gets saved.
                    Call<Result> call = service.sendFoodComplex(user_id, token, student_id, complex_id,  status);

                    call.enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            if (response.isSuccessful()) {

                                Toast.makeText(FoodComplexActivity.this, response.body().getResult(), Toast.LENGTH_LONG).show();
                            }
                            // The progress dialog is closed on any HTTP response; a non-2xx status
                            // shows no message.
                            loading.dismiss();
                        }
                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {
                            Toast.makeText(FoodComplexActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                            loading.dismiss();
                        }
                    });

                }

            }
        });

        // The initial load runs once per onCreate; Retrofit on Android delivers these callbacks on
        // the main thread, so they can update views directly.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        food_complex service = retrofit.create(food_complex.class);

        Call<List<FoodComplex>> call = service.getFoodComplex(user_id, token, student_id);
        call.enqueue(new Callback<List<FoodComplex>>() {
            @Override
            public void onResponse(Call<List<FoodComplex>> call, Response<List<FoodComplex>> response) {
                if (response.isSuccessful()) {
                    int count = response.body().size();
                    // With no complexes, the list and button are hidden and the arrays stay null,
                    // so save and select-all remain no-ops.
                    if (count == 0){
                        listViewFoodComplex.setVisibility(View.INVISIBLE);
                        buttonFoodComplex.setVisibility(View.INVISIBLE);
                        alert.setVisibility(View.VISIBLE);
                        alert.setText("Ничего не найдено");
                    } else {
                        listViewFoodComplex.setVisibility(View.VISIBLE);
                        buttonFoodComplex.setVisibility(View.VISIBLE);
                        alert.setVisibility(View.INVISIBLE);

                        // Arrays are sized from the response. For example, three complexes with
                        // statuses 1, 0, 1 give status {true, false, true}; any value other than 1
                        // counts as off.
                        complex_id = new long[count];
                        status = new boolean[count];

                        for (int a=0; a<count; a++) {
                            complex_id[a] = response.body().get(a).getComplexId();
                            status[a] = response.body().get(a).getStatus() == 1;
                        }

                        // The adapter shares this status array, so later in-place edits appear
                        // after notifyDataSetChanged without building a new adapter.
                        adapter = new FoodComplexAdapter(FoodComplexActivity.this, response.body(), status);
                        listViewFoodComplex.setAdapter(adapter);
                    }
                }
                // Closed whether or not the HTTP status was successful.
                loading.dismiss();
            }
            @Override
            public void onFailure(Call<List<FoodComplex>> call, Throwable t) {
                Toast.makeText(FoodComplexActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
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
            case R.id.action_all:
                // Writes all_status into every row, then flips it for the next tap. Nothing to
                // toggle until a list has been loaded.
                if (status == null) {
                    return true;
                }
                for (int a=0; a<status.length; a++) {
                    status[a] = all_status;
                    adapter.notifyDataSetChanged();
                }
                all_status = !all_status;
                return true;
            // The up arrow simply closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are built in response order, so the clicked position indexes status directly.
        status[position] = !status[position];
        adapter.notifyDataSetChanged();
    }

}
