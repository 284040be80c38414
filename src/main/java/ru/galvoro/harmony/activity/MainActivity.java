/*
 * Splash screen that runs a fixed chain before opening the app: loadBells, then loadNotifications,
 * then startApp. loadBells downloads the bell schedule for the stored housing number, but only
 * while the local bell table is empty. loadNotifications fetches new notifications for a logged-in
 * user, stores them in the notifications2 table and raises the ads counter in shared preferences.
 * Each step calls the next from its success callback, its failure callback and its skip branch, so
 * a network error only leaves data out and does not stop the chain. startApp then opens either the
 * login screen or the navigation screen and closes the splash.
 */
package ru.galvoro.harmony.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.intarface.bells;
import ru.galvoro.harmony.intarface.notifications;
import ru.galvoro.harmony.models.Bells;
import ru.galvoro.harmony.models.Notifications;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

/**
 * окно в котором скачиваются данные о звонках и уведомлениях для работы приложения
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The database is opened once in onCreate and written by both the bell and the notification
     * callbacks.
     */
    DBHelper dbHelper;
    SQLiteDatabase db;


    SharedPreferences sPref;
    /**
     * Assigned only when new notifications arrive, to update the ads counter.
     */
    SharedPreferences.Editor editor;

    int user_id;
    int role;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //скрываем заголовок и показываем окно во весь экран
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.splash);

        dbHelper = new DBHelper(this);
        db = dbHelper.getWritableDatabase();

        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);
        // user_id falls back to 0, role to the guest constant and token to an empty string; all
        // three are used by the notification request.
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        role = sPref.getInt(DataManager.AUTH_ROLE, DataManager.AUTH_TYPE_GUEST);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");


        loadBells(); //загрузка звонков и перехода к другой форме




    }


    protected void loadNotifications() {
        // Skips the request when user_id equals the guest constant or no token is stored, and goes
        // straight to startApp.
        if (user_id != DataManager.AUTH_TYPE_GUEST && !token.equals("")) {
            //настройка получения данных
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(DataManager.API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            notifications service = retrofit.create(notifications.class);

            Call<Notifications> call = service.getNotifications(user_id,token);

            //получаем данные полученные из сервера в функции потоке
            call.enqueue(new Callback<Notifications>() {
                @Override
                public void onResponse(Call<Notifications> call, Response<Notifications> response) {
                    if (response.isSuccessful()){
                        if (response.body().getAuth()){
                            //добавляем новые уведомления в базу данных и если есть объявления увеличиваем их количество для отображения в nav activity
                            int array_length = response.body().getNotification().size();
                            // The counter grows by the number of new items, e.g. 2 stored plus 3
                            // received gives 5; an empty list leaves it unchanged.
                            if(array_length !=0) {
                                int count = sPref.getInt(DataManager.NOTIFICATIONS_NUMBER_ADS,0);
                                editor = sPref.edit();
                                editor.putInt(DataManager.NOTIFICATIONS_NUMBER_ADS,count+array_length);
                                editor.apply();
                            }
                            // One ContentValues object is reused; every put overwrites the same
                            // keys, so each insert carries only the current notification's values.
                            ContentValues contentValues = new ContentValues();
                            //заполняем каждое уведомления
                            for(int i=0;i<array_length;i++){
                                contentValues.put("title_notifications",response.body().getNotification().get(i).getTitle());
                                contentValues.put("date",response.body().getNotification().get(i).getDate());
                                contentValues.put("message_notifications",response.body().getNotification().get(i).getMessage());
                                contentValues.put("type",response.body().getNotification().get(i).getType());
                                // Tags each row with the role and user it belongs to, e.g. role 2
                                // and user 15 give "2_15".
                                contentValues.put("address_notifications",role+"_"+user_id);
                                contentValues.put("data_notifications",response.body().getNotification().get(i).getData());
                                db.insert("notifications2", null, contentValues);
                            }
                        }else {
                            //если ошибка авторизации - выходим
                            DataManager.exitUser(MainActivity.this);
                        }
                    }
                    // Reached for every HTTP reply, including error statuses and the
                    // failed-authorisation branch.
                    startApp();
                }

                @Override
                public void onFailure(Call<Notifications> call, Throwable t) {
                    startApp();
                }
            });
        } else {
            startApp();
        }
    }

    protected void loadBells() {
        //проверяем есть ли в базе данные о расписании
        int housing_id = sPref.getInt(DataManager.HOUSING_NUMBER,1);
        // The cursor is used only for its row count: once the table holds any rows the schedule is
        // not downloaded again here.
        Cursor c = db.query("bell", null, null, null, null, null, null);
        if (c.getCount()==0){
            //загружаем расписание с сайта
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(DataManager.API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            bells service = retrofit.create(bells.class);

            Call<List<Bells>> call = service.getBell(housing_id);

            //получаем данные полученные из сервера в функции потоке
            call.enqueue(new Callback<List<Bells>>() {

                @Override
                public void onResponse(Call<List<Bells>> call, Response<List<Bells>> response) {
                    if (response.isSuccessful()){
                        // Reused for each bell; all three keys are overwritten before each insert,
                        // giving one row per bell in server order.
                        ContentValues contentValues = new ContentValues();

                        //заполняем каждый звонок
                        for(int i=0;i<response.body().size();i++) {
                            contentValues.put("begin_time", response.body().get(i).getTimeBegin());
                            contentValues.put("end_time", response.body().get(i).getTimeEnd());
                            contentValues.put("type", response.body().get(i).getType());
                            db.insert("bell", null, contentValues);
                        }

                    }
                    loadNotifications();
                }

                @Override
                public void onFailure(Call<List<Bells>> call, Throwable t) {
                    loadNotifications();
                }
            });
        } else{
            loadNotifications();
        }
        //закрываем курсор
        c.close();
    }

    protected void startApp(){
        // Uses -1 as the default here, unlike the 0 used in onCreate, so only a missing id leads
        // to AuthActivity; any stored id, including 0, goes to NavActivity.
        if (sPref.getInt(DataManager.AUTH_USER_ID,-1)==-1){
            startActivity(new Intent(this,AuthActivity.class));
            finish();
        } else {
            // The OPEN_ELEM extra from the launching intent is passed on unchanged and may be
            // null.
            String id_open = getIntent().getStringExtra(DataManager.OPEN_ELEM);
            Intent intent = new Intent(MainActivity.this,NavActivity.class);
            intent.putExtra(DataManager.OPEN_ELEM,id_open);
            startActivity(intent);
            finish();
        }
    }
}
