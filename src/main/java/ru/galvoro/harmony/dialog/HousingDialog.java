/*
 * Lets the user pick one of four buildings and reloads that building's bell schedule into the
 * local "bell" table. Picking a building other than the stored one clears the table and fetches
 * the bells from the server. On success the rows are inserted, the building number is saved, and
 * the nav body is replaced with a fresh BellFragment. A progress dialog covers the request and is
 * cancelled whatever the outcome.
 */
package ru.galvoro.harmony.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.fragment.BellFragment;
import ru.galvoro.harmony.intarface.bells;
import ru.galvoro.harmony.models.Bells;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

public class HousingDialog extends DialogFragment {
    Activity mActivity;

    ProgressDialog loading;
    SharedPreferences sPref;
    SharedPreferences.Editor editor;
    SQLiteDatabase db;
    DBHelper mDBHelper;

    /**
     * The building number is 1-based, matching the value stored under HOUSING_NUMBER.
     */
    int housing;

    String[] ItemsHousing = new String[]{
            "Корпус №1",
            "Корпус №2",
            "Корпус №3",
            "Корпус №4"
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        editor= sPref.edit();

        mDBHelper = new DBHelper(mActivity);
        db = mDBHelper.getWritableDatabase();
        // With nothing stored the default is 1, so the first entry counts as current and choosing
        // it does nothing.
        housing = sPref.getInt(DataManager.HOUSING_NUMBER, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle("Выберите корпус")
                .setItems(ItemsHousing, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is zero-based, so the third entry gives building 3.
                        int newHousing = which+1;
                        // Picking the building already stored does nothing: no request is sent and
                        // the table is unchanged. The building is stored once its bells have loaded.
                        if (housing != newHousing) {
                            housing = newHousing;
                            loading = ProgressDialog.show(mActivity, "Загрузка", "Расписания звонков");
                            // The rows are deleted before the request is sent, so if the request
                            // fails or returns an unsuccessful response the table is left empty.
                            db.delete("bell", null, null);

                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(DataManager.API_URL)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();
                            bells bells = retrofit.create(bells.class);
                            bells.getBell(housing).enqueue(new Callback<List<Bells>>() {
                                @Override
                                public void onResponse(Call<List<Bells>> call, Response<List<Bells>> response) {
                                    if (response.isSuccessful()) {
                                        SharedPreferences.Editor editor = sPref.edit();
                                        // The number is saved only on a successful response, so
                                        // after a failure the preference still holds the previous
                                        // building.
                                        editor.putInt(DataManager.HOUSING_NUMBER, newHousing);
                                        editor.apply();
                                        // One ContentValues is reused for every row; each pass
                                        // overwrites the same three keys, so each insert writes
                                        // exactly one row.
                                        ContentValues cv = new ContentValues();
                                        for (int i=0; i < response.body().size(); i++) {
                                            cv.put("begin_time", response.body().get(i).getTimeBegin());
                                            cv.put("end_time", response.body().get(i).getTimeEnd());
                                            cv.put("type", response.body().get(i).getType());
                                            db.insert("bell", null, cv);
                                        }
                                        FragmentManager fm = mActivity.getFragmentManager();
                                        FragmentTransaction ft = fm.beginTransaction();
                                        // A new BellFragment replaces whatever is in nav_body, so
                                        // the schedule shown is the one just inserted.
                                        ft.replace(R.id.nav_body, new BellFragment());
                                        ft.commit();
                                    }
                                    // Runs for both successful and unsuccessful HTTP responses, so
                                    // the progress dialog never stays open after a reply.
                                    loading.cancel();
                                }

                                @Override
                                public void onFailure(Call<List<Bells>> call, Throwable t) {
                                    Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
                                    loading.cancel();
                                }
                            });
                        }
                    }
                });
        return builder.create();
    }
}
