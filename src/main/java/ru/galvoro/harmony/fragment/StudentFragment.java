/*
 * Shows the logged-in student's own account: the name and account number come from preferences,
 * the balance from the server, and a fixed menu offers four actions. onCreateView fills the header
 * synchronously, opens a modal progress dialog, and sends one accounts request whose callbacks set
 * the balance text and dismiss the dialog. onItemClick maps each menu position to an activity and
 * passes the user id. Two of the entries open BrowserActivity with a URL built from API_URL.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.activity.AccountHistoryActivity;
import ru.galvoro.harmony.activity.BrowserActivity;
import ru.galvoro.harmony.activity.EducServicesActivity;
import ru.galvoro.harmony.intarface.accounts;
import ru.galvoro.harmony.models.Accounts;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

public class StudentFragment extends Fragment implements AdapterView.OnItemClickListener {

    Activity mActivity;
    ListView listViewStudentItem;
    View rootView;

    SharedPreferences sPref;
    DBHelper dbHelper;
    SQLiteDatabase db;
    /**
     * Created in onCreateView; the request callbacks dismiss it, so it must exist before the call
     * is enqueued.
     */
    ProgressDialog loading;

    /**
     * Read once in onCreateView and reused by onItemClick for every menu action.
     */
    int user_id;
    String firsname;
    String surname;
    String secondname;
    String classname;

    TextView textAccountName;
    TextView textAccountClass;
    TextView textAccountBalance;

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        mActivity = act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_student, container, false);

        // Shown before the request starts; both callbacks close it, so every outcome of the call
        // clears it.
        loading = ProgressDialog.show(mActivity, "Лицевой счет", "Загружаем данных");

        dbHelper = new DBHelper(mActivity);
        db = dbHelper.getWritableDatabase();

        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        firsname = sPref.getString(DataManager.AUTH_FIRSTNAME, "");
        surname = sPref.getString(DataManager.AUTH_SURNAME, "");
        secondname = sPref.getString(DataManager.AUTH_SECONDNAME, "");
        classname = sPref.getString(DataManager.AUTH_CLASSNAME, "");

        textAccountName = (TextView) rootView.findViewById(R.id.textAccountName);
        // The name is written surname first, joined by single spaces; if all three preferences are
        // empty the text is just two spaces.
        textAccountName.setText(surname + " " + firsname + " " + secondname);

        textAccountClass = (TextView) rootView.findViewById(R.id.textAccountClass);
        // For example, user_id 42 and classname "7B" give "Лицевой счет №42" on the first line and
        // "Ученик 7B" on the second.
        textAccountClass.setText("Лицевой счет №" + user_id + "\nУченик " + classname);

        // Left as laid out until a successful response sets the balance text.
        textAccountBalance = (TextView) rootView.findViewById(R.id.textAccountBalance);

        listViewStudentItem = (ListView) rootView.findViewById(R.id.listViewStudentItem);
        listViewStudentItem.setOnItemClickListener(this);
        // The order of these four labels must match the positions tested in onItemClick: 0
        // courses, 1 and 2 the browser pages, 3 the history.
        ArrayAdapter arrayAdapter = new ArrayAdapter(mActivity, android.R.layout.simple_list_item_1, new String[] {"Мои курсы", "Пополнить банковской картой", "Другие способы пополнения", "История операций"});
        listViewStudentItem.setAdapter(arrayAdapter);

        String token = sPref.getString(DataManager.AUTH_TOKEN, "");

        Retrofit retrofit = new Retrofit.Builder().baseUrl(DataManager.API_URL).addConverterFactory(GsonConverterFactory.create()).build();
        accounts client = retrofit.create(accounts.class);
        Call<List<Accounts>> call = client.getAccounts(user_id, token, DataManager.API_VERSION);
        call.enqueue(new Callback<List<Accounts>>() {
            @Override
            public void onResponse(Call<List<Accounts>> call, Response<List<Accounts>> response) {
                if (response.isSuccessful()) {
                    // Each pass overwrites the same TextView, so with several accounts only the
                    // last balance stays visible; an empty list leaves the text unchanged.
                    for (int i = 0; i < response.body().size(); i++) {
                        textAccountBalance.setText("Баланс: " + response.body().get(i).getBalance() + " руб.");
                    }
                }
                // Runs for both successful and non-successful statuses, so the dialog closes even
                // when no balance is shown.
                loading.dismiss();
            }

            @Override
            public void onFailure(Call<List<Accounts>> call, Throwable t) {
                Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
                loading.dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the label array built in onCreateView.
        if (position == 0) {
            Intent intent = new Intent(mActivity, EducServicesActivity.class);
            intent.putExtra(DataManager.USER_ID, user_id);
            startActivity(intent);
        } else if (position == 1) {
            Intent intent = new Intent(mActivity, BrowserActivity.class);
            // With user_id 42 this opens API_URL + "account/deposit?v=" + API_VERSION +
            // "&student_id=42"; the plain concatenation relies on API_URL ending in a slash, as
            // Retrofit also requires of a base URL.
            intent.putExtra(DataManager.URL_BROWSER, DataManager.API_URL + "account/deposit?v=" + DataManager.API_VERSION + "&student_id=" + user_id);
            startActivity(intent);
        } else if (position == 2) {
            Intent intent = new Intent(mActivity, BrowserActivity.class);
            intent.putExtra(DataManager.URL_BROWSER, DataManager.API_URL + "account/other?v=" + DataManager.API_VERSION + "&student_id=" + user_id);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mActivity, AccountHistoryActivity.class);
            // The ACCOUNT extra is fixed at 0 for this screen, and the student's own id goes under
            // USER_ID.
            intent.putExtra(DataManager.ACCOUNT, 0);
            intent.putExtra(DataManager.USER_ID, user_id);
            startActivity(intent);
        }
    }
}
