/*
 * Lists the students of one selected class for a teacher or admin, with a class picker spinner and
 * swipe-to-refresh. Teachers get their classes from the local "classes" table, admins from a
 * server request; for any other role no list is loaded. The shared field class_id starts as the
 * first class and changes when the user picks another one in the spinner. onRefresh sends
 * class_id, user_id and token to the students endpoint and rebuilds the list adapter. Tapping a
 * student opens a StudentsDialog.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.adapter.StudentsAdapter;
import ru.galvoro.harmony.dialog.StudentsDialog;
import ru.galvoro.harmony.intarface.classes;
import ru.galvoro.harmony.intarface.students;
import ru.galvoro.harmony.models.Classes;
import ru.galvoro.harmony.models.Students;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

public class StudentsFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    Activity mActivity;
    View rootView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView studentsListView;
    /**
     * Set only by a successful students response; onItemClick indexes it by list position.
     */
    List<Students> studentsList;
    StudentsAdapter adapter;

    SharedPreferences sPref;
    DBHelper dbHelper;
    SQLiteDatabase db;
    ProgressDialog loading;

    /**
     * user_id, user_role and token are overwritten from preferences in onCreateView; class_id
     * stays 0 when no class is loaded.
     */
    int user_id = 0;
    int user_role = 0;
    String token = "";
    Spinner spinnerClasses;
    int class_id = 0;
    /**
     * Parallel lists: entry i of classesName and classesId describe the same class, and the
     * spinner position indexes both.
     */
    ArrayList<String> classesName = new ArrayList<>();
    ArrayList<Integer> classesId = new ArrayList<>();

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        mActivity = act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_students, container, false);

        dbHelper = new DBHelper(mActivity);
        db = dbHelper.getWritableDatabase();

        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        // A missing role falls back to the guest type, which matches neither branch below, so no
        // class or student request is made.
        user_role = sPref.getInt(DataManager.AUTH_ROLE, DataManager.AUTH_TYPE_GUEST);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");

        studentsListView = (ListView) rootView.findViewById(R.id.listViewStudents);
        studentsListView.setOnItemClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.students_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is shown from the start and is cleared by the students request's callbacks,
        // or by the admin's classes request when no students request follows it.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        spinnerClasses = (Spinner) rootView.findViewById(R.id.spinner_class);
        // Spinner reports its initial selection as well as user picks, so this listener also runs
        // once after an adapter is installed.
        spinnerClasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reload the students only when another class is picked
                if (class_id != classesId.get(position)) {
                    // Because class_id is already set to the first class when an adapter is
                    // installed, the initial selection of position 0 matches and does not start a
                    // second request.
                    class_id = classesId.get(position);
                    mSwipeRefreshLayout.setRefreshing(true);
                    onRefresh();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        if (user_role == DataManager.AUTH_TYPE_TEACHER) {
            // A teacher's classes are read from the local table, so the spinner is filled
            // synchronously.
            Cursor cursor = db.query("classes", null, null, null, null, null, null);
            // With an empty table the lists stay empty and class_id stays 0, yet the students
            // request below is still sent with class 0.
            if (cursor.moveToFirst()) {
                int classIdIndex = cursor.getColumnIndex("class_id");
                int classNameIndex = cursor.getColumnIndex("class_name");
                // The first row becomes the selected class, matching spinner position 0.
                class_id = cursor.getInt(classIdIndex);
                do {
                    classesId.add(cursor.getInt(classIdIndex));
                    classesName.add(cursor.getString(classNameIndex));
                } while (cursor.moveToNext());
            }
            cursor.close();
            
            ArrayAdapter classesAdapter = new ArrayAdapter(mActivity, R.layout.support_simple_spinner_dropdown_item, classesName);
            spinnerClasses.setAdapter(classesAdapter);

            // The teacher path requests students right away because class_id is already known.
            mSwipeRefreshLayout.setRefreshing(true);
            onRefresh();
        } else if (user_role == DataManager.AUTH_TYPE_ADMIN) {
            // Modal dialog shown while the admin's class list loads; both callbacks dismiss it.
            loading = ProgressDialog.show(mActivity, "Загрузка", "Классы...");
            Retrofit retrofit = new Retrofit.Builder().baseUrl(DataManager.API_URL).addConverterFactory(GsonConverterFactory.create()).build();
            classes client = retrofit.create(classes.class);
            // Unlike the students and accounts requests, this one sends no API version.
            Call<List<Classes>> call = client.getClasses(user_id, token);
            call.enqueue(new Callback<List<Classes>>() {
                @Override
                public void onResponse(Call<List<Classes>> call, Response<List<Classes>> response) {
                    // Cleared first and switched on again below only when a students request
                    // follows, so an empty class list leaves no spinning indicator.
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        // Appends to the field lists that the spinner adapter below reads, keeping
                        // ids and names at matching indexes.
                        for (int i = 0; i < response.body().size(); i++) {
                            classesId.add(response.body().get(i).getClassId());
                            classesName.add(response.body().get(i).getClassName());
                        }
                        ArrayAdapter classesAdapter = new ArrayAdapter(mActivity, R.layout.support_simple_spinner_dropdown_item, classesName);
                        spinnerClasses.setAdapter(classesAdapter);

                        // With no classes no students request is made, and the list view is left
                        // as laid out.
                        if (response.body().size() != 0) {
                            // Set from the first returned class so the spinner's initial selection
                            // of position 0 is seen as unchanged.
                            class_id = response.body().get(0).getClassId();
                            mSwipeRefreshLayout.setRefreshing(true);
                            onRefresh();
                        }
                    }
                    // Runs whether or not the status was successful.
                    loading.dismiss();
                }

                @Override
                public void onFailure(Call<List<Classes>> call, Throwable t) {
                    Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                    loading.dismiss();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Called from the swipe gesture, from the spinner listener and from both class-loading
        // paths; each call builds a new Retrofit client.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(DataManager.API_URL).addConverterFactory(GsonConverterFactory.create()).build();
        students client = retrofit.create(students.class);
        // class_id is read when the call is built, so a later spinner change only takes effect on
        // the next refresh.
        Call<List<Students>> call = client.getStudents(user_id, token, class_id, DataManager.API_VERSION);
        call.enqueue(new Callback<List<Students>>() {
            @Override
            public void onResponse(Call<List<Students>> call, Response<List<Students>> response) {
                if (response.isSuccessful()) {
                    // The body replaces the previous list, and a new adapter is built over it.
                    studentsList = response.body();
                    adapter = new StudentsAdapter(mActivity, studentsList);
                    studentsListView.setVisibility(View.VISIBLE);
                    studentsListView.setAdapter(adapter);
                }
                // Cleared for both successful and non-successful statuses.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Students>> call, Throwable t) {
                Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        StudentsDialog dialog = new StudentsDialog();
        Bundle args = new Bundle();

        // The position indexes studentsList directly, so the rows on screen must come from the
        // adapter built over this same list.
        args.putInt(DataManager.USER_ID, studentsList.get(position).getStudent_id());
        args.putString(DataManager.NAME, studentsList.get(position).getStudentName());
        dialog.setArguments(args);

        dialog.show(ft, "dialog");
    }
}
