/*
 * Signs a user in by sending the chosen role code, the trimmed login and the password to the auth
 * endpoint. A non-2xx status or a reply with user id 0 counts as refused. On acceptance, saveUser
 * rewrites the session in preferences and clears and refills the local classes and students tables
 * from the reply. It also picks a starting class or child, and only then is NavActivity started
 * and this screen finished. Guest entry skips the server and writes the guest code into both the
 * user id and role keys.
 */
package ru.galvoro.harmony.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.fragment.RecoverFragment;
import ru.galvoro.harmony.intarface.auth;
import ru.galvoro.harmony.models.Auth;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

/**
 * Sign-in screen: role, login and password, or guest entry. A successful sign-in stores the user
 * in preferences and the classes and students tables, then opens NavActivity.
 */
public class AuthActivity extends AppCompatActivity {

    /**
     * Role codes in the order of the spinner entries.
     */
    int[] roles = {DataManager.AUTH_TYPE_STUDENT, DataManager.AUTH_TYPE_PARENT, DataManager.AUTH_TYPE_TEACHER, DataManager.AUTH_TYPE_ADMIN, DataManager.AUTH_TYPE_STAFF};

    SharedPreferences sPref;
    Spinner spinnerRole;
    EditText loginInput, passwordInput;
    ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        setTitle("Вход");

        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);

        spinnerRole = findViewById(R.id.spinner_role);
        // The labels must stay in the same order as roles, because signIn maps the selected
        // position straight into that array; position 2, for example, sends AUTH_TYPE_TEACHER.
        spinnerRole.setAdapter(new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item,
                new String[]{"Ученик", "Родитель", "Учитель", "Администратор", "Тех. персонал"}));
        loginInput = findViewById(R.id.login_input);
        passwordInput = findViewById(R.id.password_input);

        findViewById(R.id.sign_in_button).setOnClickListener(v -> signIn());

        findViewById(R.id.guest_button).setOnClickListener(v -> {
            // Only the id and role are written here; the token, names and other keys left in
            // preferences by an earlier sign-in stay as they were.
            sPref.edit()
                    .putInt(DataManager.AUTH_USER_ID, DataManager.AUTH_TYPE_GUEST)
                    .putInt(DataManager.AUTH_ROLE, DataManager.AUTH_TYPE_GUEST)
                    .apply();
            startActivity(new Intent(this, NavActivity.class));
            finish();
        });

        // fragment_recover is opaque, so it covers the form.
        findViewById(R.id.recover_text).setOnClickListener(v ->
                getFragmentManager().beginTransaction().replace(R.id.recover_container, new RecoverFragment()).commit());
    }

    void signIn() {
        // The login is trimmed but the password is kept exactly as typed, so spaces in it count.
        final String login = loginInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // Stops before any request when either field is empty; a login of only spaces is also
        // empty after trimming.
        if (login.equals("") || password.equals("")) {
            Toast.makeText(this, "Необходимо заполнить поле ввода", Toast.LENGTH_LONG).show();
            return;
        }
        // Held as final so the callback saves the role that was actually sent, even if the spinner
        // changes while the request runs.
        final int role = roles[spinnerRole.getSelectedItemPosition()];

        loading = ProgressDialog.show(this, "Вход", "Авторизация");
        new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(auth.class)
                .getAuth(role, login, password)
                .enqueue(new Callback<Auth>() {
                    @Override
                    public void onResponse(Call<Auth> call, Response<Auth> response) {
                        // Closed first so that every branch below runs with the dialog already
                        // gone.
                        loading.cancel();
                        // A refused login comes back with user_id 0.
                        if (!response.isSuccessful() || response.body().getUserId() == 0) {
                            Toast.makeText(AuthActivity.this, "Неверный логин или пароль", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Preferences and tables are written before NavActivity starts, so it sees
                        // the new session.
                        saveUser(response.body(), role, login, password);
                        startActivity(new Intent(AuthActivity.this, NavActivity.class));
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Auth> call, Throwable t) {
                        loading.cancel();
                        Toast.makeText(AuthActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Everything goes into one editor applied only at the end, so the class and child choices
     * below are stored together with the credentials.
     */
    void saveUser(Auth user, int role, String login, String password) {
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt(DataManager.AUTH_USER_ID, user.getUserId());
        editor.putString(DataManager.AUTH_TOKEN, user.getToken());
        editor.putString(DataManager.AUTH_FIRSTNAME, user.getFirstname());
        editor.putString(DataManager.AUTH_SECONDNAME, user.getSecondname());
        editor.putString(DataManager.AUTH_SURNAME, user.getSurname());
        editor.putInt(DataManager.AUTH_ROLE, role);
        editor.putString(DataManager.AUTH_LOGINNAME, login);
        editor.putString(DataManager.AUTH_PASSWORD, password);
        // Drops the previous user's class and child selection; they are written again below only
        // when the reply provides them.
        editor.remove(DataManager.AUTH_CLASSID);
        editor.remove(DataManager.AUTH_CLASSNAME);
        editor.remove(DataManager.AUTH_SELECT_CHILD);

        SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
        // Both tables are emptied so rows from a previous user never mix with the new ones.
        db.delete(DBHelper.TABLE_MY_CLASSES, null, null);
        db.delete(DBHelper.TABLE_MY_STYDENTS, null, null);
        // One ContentValues is reused: each insert overwrites the same keys, and cv.clear()
        // empties it before the student rows, which set all four of their own columns.
        ContentValues cv = new ContentValues();
        List<Auth.Classes> classes = user.getClasses();
        for (Auth.Classes item : classes) {
            cv.put(DBHelper.KEY_CLASS_ID, item.getClassId());
            cv.put(DBHelper.KEY_CLASS_NAME, item.getClassname());
            db.insert(DBHelper.TABLE_MY_CLASSES, null, cv);
        }
        cv.clear();
        List<Auth.Students> students = user.getStudents();
        for (Auth.Students item : students) {
            cv.put(DBHelper.KEY_STUDENT_ID_STUDENTS, item.getStudentId());
            cv.put(DBHelper.KEY_STUDENT_NAME_STUDENTS, item.getStudentName());
            cv.put(DBHelper.KEY_CLASS_ID, item.getClassId());
            cv.put(DBHelper.KEY_CLASS_NAME, item.getClassname());
            db.insert(DBHelper.TABLE_MY_STYDENTS, null, cv);
        }

        // A student's own class, or the class a teacher leads; a parent starts with the first child
        // selected, as AccountDialog's "Выбрать ученика" stores it.
        if ((role == DataManager.AUTH_TYPE_STUDENT || role == DataManager.AUTH_TYPE_TEACHER) && classes.size() != 0) {
            // Only the first class is used; a student or teacher with several gets the one the
            // server listed first.
            editor.putInt(DataManager.AUTH_CLASSID, classes.get(0).getClassId());
            editor.putString(DataManager.AUTH_CLASSNAME, classes.get(0).getClassname());
        } else if (role == DataManager.AUTH_TYPE_PARENT && students.size() != 0) {
            editor.putInt(DataManager.AUTH_SELECT_CHILD, students.get(0).getStudentId());
            editor.putInt(DataManager.AUTH_CLASSID, students.get(0).getClassId());
            editor.putString(DataManager.AUTH_CLASSNAME, students.get(0).getClassname());
        }
        // An admin or staff role, or an empty list, leaves no class or child selected, since both
        // were removed above.
        editor.apply();
    }
}
