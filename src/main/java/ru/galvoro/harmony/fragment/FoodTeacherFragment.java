/*
 * Lets the user choose a class, a complex and an item from three spinners, all filled by one
 * server request, and then opens a result screen for the chosen class and item. loadData sends the
 * current class_id and complex_id. The response carries the ids to select plus the lists for all
 * three spinners, and the callback rebuilds the parallel name and id lists, refills the adapters
 * and selects the returned ids. Changing the class clears the complex and item ids and reloads.
 * Changing the complex clears only the item id and reloads, while changing the item just records
 * its id. The button opens the result activity only when all three ids are non-zero.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.activity.FoodTeacherResultActivity;
import ru.galvoro.harmony.intarface.food_teacher_data;
import ru.galvoro.harmony.models.FoodTeacherData;
import ru.galvoro.harmony.utils.DataManager;

public class FoodTeacherFragment extends Fragment {
    //специфические переменыые для каждой страницы
    Spinner spinnerClass, spinnerComplex, spinnerDate;
    /**
     * Each adapter is refilled by clear and insert in loadData, so spinner position i always
     * matches index i of the matching id list.
     */
    ArrayAdapter adapterClass, adapterComplex, adapterDate;
    ArrayList<String> classesName = new ArrayList<>();
    /**
     * Parallel to classesName: index i holds the id of the class shown at spinner position i. This
     * is how the selection listener maps a position to an id.
     */
    ArrayList<Integer> classesId = new ArrayList<>();
    ArrayList<String> complexesName = new ArrayList<>();
    ArrayList<Integer> complexesId = new ArrayList<>();
    ArrayList<String> itemsName = new ArrayList<>();
    ArrayList<Integer> itemsId = new ArrayList<>();
    Button buttonFoodTeacher;
    /**
     * 0 means no choice yet. class_id and complex_id go to the server in loadData, and the button
     * does nothing while any of the three ids is 0.
     */
    int class_id = 0;
    int complex_id = 0;
    int complex_item_id = 0;

    //обязательные поля
    Activity mActivity; //активность
    int user_id; //user_id
    String token; //токен
    SharedPreferences sPref; //доступ к общей информации
    View rootView; //вью класса
    /**
     * Opened by every loadData call and dismissed from whichever callback runs.
     */
    ProgressDialog loading;


    //заносим активность
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    //прорисовка графики страници
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_food_teacher, container, false);
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE); //получаем доступ к общим данным по тегу
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0); //загружем id текущего пользователя
        token = sPref.getString(DataManager.AUTH_TOKEN, ""); //получаем токен

        spinnerClass = rootView.findViewById(R.id.spinnerСlass);
        adapterClass = new ArrayAdapter<>(mActivity, R.layout.support_simple_spinner_dropdown_item, classesName);
        spinnerClass.setAdapter(adapterClass);
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //при смене класса
                if (class_id != classesId.get(position)) {
                    class_id = classesId.get(position);

                    // The lower levels are reset to 0 so the request carries only the new class,
                    // and the response supplies the complex and item ids.
                    complex_id = 0;
                    complex_item_id = 0;

                    //загружаем данные
                    loadData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerComplex = rootView.findViewById(R.id.spinnerComplex);
        adapterComplex = new ArrayAdapter<>(mActivity, R.layout.support_simple_spinner_dropdown_item, complexesName);
        spinnerComplex.setAdapter(adapterComplex);
        spinnerComplex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //при смене комплекса
                if (complex_id != complexesId.get(position)) {
                    complex_id = complexesId.get(position);

                    // The class is kept and only the item is reset, so the next request is sent
                    // with both the class and the new complex.
                    complex_item_id = 0;

                    //загружаем данные
                    loadData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        spinnerDate = rootView.findViewById(R.id.spinnerDate);
        adapterDate = new ArrayAdapter<>(mActivity, R.layout.support_simple_spinner_dropdown_item, itemsName);
        spinnerDate.setAdapter(adapterDate);
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an item starts no request; it only stores the id that the button sends.
                complex_item_id = itemsId.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        buttonFoodTeacher = rootView.findViewById(R.id.buttonFoodTeacher);
        buttonFoodTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with class 5, complex 2 and item 0, a tap does nothing until an
                // item id arrives from the server or from the date spinner.
                if (class_id != 0 && complex_id != 0 && complex_item_id != 0) {
                    //если данные введены
                    Intent intent = new Intent(mActivity, FoodTeacherResultActivity.class); //делаем интент
                    // Only the class id and the item id go into the intent; complex_id is not
                    // passed.
                    intent.putExtra(DataManager.CLASS_ID, class_id); //в интенте передаем class_id
                    intent.putExtra(DataManager.ID, complex_item_id); //в интенте передаем id
                    startActivity(intent); //переходим на новую страницу
                }
            }
        });

        //загружаем данные
        loadData();

        return rootView;
    }

    //загружаем данные
    public void loadData() {
        // The dialog appears on every load and is closed in both callbacks.
        loading = ProgressDialog.show(mActivity, "Питание", "Загрузка");
        // A new Retrofit instance and service proxy are built for each load, with the same base
        // URL and Gson converter as the other screens.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        food_teacher_data api = retrofit.create(food_teacher_data.class);
        // On the first call both ids are still 0, and whatever the server answers decides the
        // first selection.
        Call<FoodTeacherData> call = api.getTeacherData(user_id, token, class_id, complex_id);
        call.enqueue(new Callback<FoodTeacherData>() {
            @Override
            public void onResponse(Call<FoodTeacherData> call, Response<FoodTeacherData> response) {
                //если получили ответ от сервера
                if (response.isSuccessful()) {
                    // The server's ids overwrite the local ones, so after each load the three
                    // fields match the selections made below.
                    class_id = response.body().getClassId();
                    complex_id = response.body().getComplexId();
                    complex_item_id = response.body().getComplexItemId();

                    // New list objects replace the old ones so that ids from the previous response
                    // are not mixed with the new ones. The adapters are updated separately through
                    // clear and insert.
                    classesName = new ArrayList<>();
                    classesId = new ArrayList<>();

                    complexesName = new ArrayList<>();
                    complexesId = new ArrayList<>();

                    itemsName = new ArrayList<>();
                    itemsId = new ArrayList<>();

                    adapterClass.clear(); //очистка пачки классов
                    for(int i = 0; i < response.body().getClasses().size(); i++){
                        classesId.add(response.body().getClasses().get(i).getId()); //добавляем id класса в массив
                        classesName.add(response.body().getClasses().get(i).getName()); //добавляем классы в массив
                        // The adapter was just cleared, so inserting at i adds entries in order
                        // and keeps adapter position i aligned with classesId index i.
                        adapterClass.insert(classesName.get(i), i); //вставляем названия в адаптер
                        // Selects the class whose id the server returned. If no entry matches, no
                        // setSelection call is made for this list.
                        if(response.body().getClasses().get(i).getId() == class_id) spinnerClass.setSelection(i); //устанавливаем полученный уровень
                    }
                    // The adapter is refreshed once, after the whole class list has been inserted.
                    adapterClass.notifyDataSetChanged(); //обновляем данные

                    adapterComplex.clear(); //очистка пачки комплексов
                    for(int i = 0; i < response.body().getComplexes().size(); i++) {
                        complexesId.add(response.body().getComplexes().get(i).getId()); //добавляем id комплекса в массив
                        complexesName.add(response.body().getComplexes().get(i).getName()); //добавляем комплекс в массив
                        adapterComplex.insert(complexesName.get(i), i); //вставляем названия в адаптер
                        // Uses the same alignment and selection rule as the class list, here
                        // matching complex_id.
                        if(response.body().getComplexes().get(i).getId() == complex_id) spinnerComplex.setSelection(i); //устанавливаем полученный уровень
                    }
                    // An empty complex list hides the spinner instead of showing an empty
                    // dropdown. complex_id keeps whatever the server returned.
                    if(complexesName.size() == 0){
                        spinnerComplex.setVisibility(View.INVISIBLE);
                    } else {
                        spinnerComplex.setVisibility(View.VISIBLE);
                    }
                    adapterComplex.notifyDataSetChanged(); //обновляем данные

                    adapterDate.clear(); //очистка пачки дат
                    for(int i = 0; i < response.body().getItems().size(); i++) {
                        itemsId.add(response.body().getItems().get(i).getId()); //добавляем id даты в массив
                        itemsName.add(response.body().getItems().get(i).getName()); //добавляем дату в массив
                        adapterDate.insert(itemsName.get(i), i); //вставляем названия в адаптер
                        // Selects the item whose id equals the complex_item_id taken from the
                        // response.
                        if(response.body().getItems().get(i).getId() == complex_item_id) spinnerDate.setSelection(i); //устанавливаем полученный уровень
                    }
                    // With no items the date spinner is hidden. The button still needs a non-zero
                    // complex_item_id, which then can only come from the response.
                    if(itemsName.size() == 0){
                        spinnerDate.setVisibility(View.INVISIBLE);
                    } else {
                        spinnerDate.setVisibility(View.VISIBLE);
                    }
                    adapterDate.notifyDataSetChanged(); //обновляем данные

                }
                // The dialog is closed whatever the HTTP status was.
                loading.dismiss();
            }

            @Override
            public void onFailure(Call<FoodTeacherData> call, Throwable t) {
                //ошибка при запросе на сервер
                Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
                // The dialog is closed on a network failure as well, after the connection-error
                // toast.
                loading.dismiss();
            }
        });
    }

}
