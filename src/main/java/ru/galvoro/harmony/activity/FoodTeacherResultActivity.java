/*
 * Shows the students of one class for one meal complex item, lets the teacher tick which students
 * get an order, and posts the choices back to the server. onCreate reads the user id and token
 * from shared preferences and the class and item ids from the launching intent, then fetches the
 * roster asynchronously. The roster response fills the parallel arrays students_id and status. The
 * same status array object is handed to FoodTeacherAdapter, so row taps and the select-all menu
 * item change what the list draws once notifyDataSetChanged runs. The save button sends both
 * arrays with the ids, and a single ProgressDialog field serves both the load and the save.
 */
package ru.galvoro.harmony.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.adapter.FoodTeacherAdapter;
import ru.galvoro.harmony.intarface.food_save_teacher;
import ru.galvoro.harmony.intarface.food_teacher;
import ru.galvoro.harmony.models.FoodTeacher;
import ru.galvoro.harmony.models.Result;
import ru.galvoro.harmony.utils.DataManager;

/**
 * форма со списком учеников и реализацией сохранения выбранных заказов еды на сервере
 */
public class FoodTeacherResultActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    TextView textViewInfo;
    ListView listViewFoodTeacher;
    Button buttonFoodTeacher;
    FoodTeacherAdapter adapter;
    /**
     * Shared by the roster load and the save; each save replaces the reference with a new dialog,
     * which that save's callbacks then dismiss.
     */
    ProgressDialog loading;

    /**
     * Read once in onCreate and reused by both the roster and the save requests; missing values
     * fall back to 0 and an empty token.
     */
    int user_id;
    String token;
    int class_id;
    int complex_item_id;
    /**
     * Student ids in roster order; index i matches status[i] and row i of the list, and both
     * arrays stay null until the roster response arrives.
     */
    long[] students_id;
    /**
     * Selection flag per student; the adapter holds this same array, so writing here changes the
     * checkboxes after notifyDataSetChanged.
     */
    boolean[] status;
    //значение по умолчанию для checkbox при нажатии на кнопку "выделить все"
    boolean all_status = true;
    SharedPreferences sPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_food_teacher_result);

        //вызываем встроеный в toolbar action bar
        ActionBar actionBar = getSupportActionBar();

        //показываем иконку возврата в action bar
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Shown before the roster request starts; both the success and the failure callback
        // dismiss it.
        loading = ProgressDialog.show(FoodTeacherResultActivity.this,"Питание","Загружаем табель");

        //получаем настройки приложения
        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID,0);
        token = sPref.getString(DataManager.AUTH_TOKEN,"");
        Intent intent = getIntent();
        // Both ids fall back to 0 when the launching intent lacks them, and they are passed
        // unchanged to both requests.
        class_id = intent.getIntExtra(DataManager.CLASS_ID,0);
        complex_item_id = intent.getIntExtra(DataManager.ID,0);

        textViewInfo = (TextView)findViewById(R.id.textViewInfo);
        listViewFoodTeacher = (ListView)findViewById(R.id.listViewFoodTeacher);
        listViewFoodTeacher.setOnItemClickListener(this);
        buttonFoodTeacher = (Button)findViewById(R.id.buttonFoodTeacher);
        buttonFoodTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //если в листе есть значения, то отправляем выбранные значения для зачисления заказа на сервер
                if(listViewFoodTeacher.getCount()!=0){
                    loading= ProgressDialog.show(FoodTeacherResultActivity.this,"Отправляем","Сохранение заказа");
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(DataManager.API_URL)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    food_save_teacher service = retrofit.create(food_save_teacher.class);
                    // The two arrays are sent index-aligned, so the flag in status[i] belongs to
                    // the student in students_id[i].
                    Call<Result> call = service.sendFoodTeacher(user_id,token,class_id,complex_item_id,students_id,status);
                    call.enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            // Only a successful HTTP status shows the server's result text; an
                            // error status just closes the dialog without a message.
                            if(response.isSuccessful()){
                                //выводим уведомление с результатом загрузки
                                Toast.makeText(FoodTeacherResultActivity.this,response.body().getResult(),Toast.LENGTH_LONG).show();
                                Log.d(DataManager.LOG_TAG, "onResponse: "+response.body().getResult());
                            }
                            loading.dismiss();
                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {
                            Toast.makeText(FoodTeacherResultActivity.this, R.string.error_connecting,Toast.LENGTH_LONG).show();
                            loading.dismiss();
                        }
                    });
                }
            }
        });

        //загружаем табель
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        food_teacher service = retrofit.create(food_teacher.class);
        Call<FoodTeacher> call = service.getFoodTeacher(user_id,token,class_id,complex_item_id);
        call.enqueue(new Callback<FoodTeacher>() {
            @Override
            public void onResponse(Call<FoodTeacher> call, Response<FoodTeacher> response) {
                if(response.isSuccessful()){
                    textViewInfo.setText(response.body().getInfo());
                    // Both arrays get the roster size, e.g. three students give arrays of length
                    // 3; a server status of 1 becomes true and any other value becomes false.
                    int array_length = response.body().getStudents().size();
                    students_id = new long[array_length];
                    status = new boolean[array_length];
                    for (int i=0;i<array_length;i++){
                        students_id[i] = response.body().getStudents().get(i).getStudentId();
                        status[i] = response.body().getStudents().get(i).getStatus() == 1;
                    }
                    //передаем данные для отображения в адаптер
                    adapter = new FoodTeacherAdapter(FoodTeacherResultActivity.this,response.body().getStudents(), status);
                    listViewFoodTeacher.setAdapter(adapter);
                }

                loading.dismiss();
            }

            @Override
            public void onFailure(Call<FoodTeacher> call, Throwable t) {
                Toast.makeText(FoodTeacherResultActivity.this, R.string.error_connecting,Toast.LENGTH_LONG).show();
                loading.dismiss();
            }
        });
    }

    //создаем и заполняем меню активного питания
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.active_food_menu, menu);

        return true;
    }

    //обработчик события нажатия на кнопку toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_all:
                //выделяем все чекбоксы как true или false, когда список уже загружен
                if (status == null) {
                    return true;
                }
                // Every entry gets the same value, whatever was ticked by hand: the first tap
                // ticks all rows and the next tap clears them all.
                for (int i=0;i<status.length;i++){
                    status[i] = all_status;
                    //применяем изменения в адаптере
                    adapter.notifyDataSetChanged();
                }
                //меняем значение для чекбоксов, чтобы при следующем нажатии на кнопку выбрать их все или снять
                all_status = !all_status;
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //обработчик события нажатия на чекбокс - выделение заказа для сохранения
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips only the tapped student's flag; position indexes the same array the adapter reads.
        status[position] = !status[position];
        //применяем изменения в адаптере
        adapter.notifyDataSetChanged();
    }

}
