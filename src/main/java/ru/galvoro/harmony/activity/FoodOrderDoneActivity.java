/*
 * Shows a summary of a food order passed in through the launching intent, lets the user pick a
 * place and a time, and sends the order to the server. onCreate reads the user id and token from
 * shared preferences and the date, type and FoodOrder from the intent, then lists each product
 * with a nonzero count and totals the price. The place and time fields start at the first entry of
 * their lists and are replaced by onSelectedPlace and onSelectedTime when a choice is reported.
 * The send button reads these fields at click time, so the latest choice is the one sent.
 */
package ru.galvoro.harmony.activity;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.dialog.PlaceDialog;
import ru.galvoro.harmony.dialog.TimeDialog;
import ru.galvoro.harmony.intarface.food_save_order;
import ru.galvoro.harmony.models.FoodOrder;
import ru.galvoro.harmony.models.Result;
import ru.galvoro.harmony.utils.DataManager;

/**
 * Implements the two dialog callback interfaces, whose methods onSelectedPlace and onSelectedTime
 * store a chosen id and update the matching button label.
 */
public class FoodOrderDoneActivity extends AppCompatActivity implements PlaceDialog.ISelectedPlace, TimeDialog.ISelectedTime {

    ActionBar actionBar;
    SharedPreferences sPref;
    FoodOrder foodOrder;
    /**
     * place and time stay 0 when the order has no places or no times; date and type fall back to 0
     * when the intent lacks them.
     */
    int user_id, date = 0, type = 0, time = 0, place = 0;
    String token;
    ProgressDialog loading;
    ListView listViewOrder;
    TextView textViewOrderPrice;
    Button buttonSend, buttonPlace, buttonTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_order_done);

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);
        // Missing preferences give user_id 0 and an empty token, and these values are still sent
        // with the save request.
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");

        Intent intent = getIntent();
        date = intent.getIntExtra(DataManager.DATE, 0);
        type = intent.getIntExtra(DataManager.TYPE, 0);
        // The intent must carry a FoodOrder under DataManager.OBJECT, because every handler below
        // dereferences foodOrder directly.
        foodOrder = (FoodOrder) intent.getSerializableExtra(DataManager.OBJECT);

        listViewOrder = (ListView) findViewById(R.id.listViewOrder);
        textViewOrderPrice = (TextView) findViewById(R.id.textViewOrderPrice);

        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        HashMap<String, String> row;

        // Sums price times count over every product. Zero-count products are left out of the list
        // but still pass through the sum, where they add 0. For example, a product priced 50 with
        // count 2 adds 100.
        float price = 0;
        for (int i = 0; i < foodOrder.getCategorys().size(); i++) {
            for (int j = 0; j < foodOrder.getCategorys().get(i).getProducts().size(); j++) {
                if (foodOrder.getCategorys().get(i).getProducts().get(j).getCount() != 0) {
                    row = new HashMap<>();
                    row.put("title", foodOrder.getCategorys().get(i).getProducts().get(j).getName());
                    row.put("description", foodOrder.getCategorys().get(i).getProducts().get(j).getCount().toString() + " шт.");
                    rows.add(row);
                }
                price += foodOrder.getCategorys().get(i).getProducts().get(j).getPrice() * foodOrder.getCategorys().get(i).getProducts().get(j).getCount();
            }
        }

        // Each row map fills the built-in two-line layout: "title" goes to text1 and "description"
        // to text2.
        SimpleAdapter adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "description"},
                new int[]{android.R.id.text1, android.R.id.text2});
        listViewOrder.setAdapter(adapter);
        // price is a float, so the total is shown in String.valueOf form, for example 100.0.
        textViewOrderPrice.setText(String.valueOf(price));

        buttonSend = (Button) findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every product, including those with count 0, into parallel lists so
                // that order_ids[k] and order_counts[k] describe the same product.
                ArrayList<Integer> product_ids = new ArrayList<>();
                ArrayList<Integer> counts = new ArrayList<>();
                for (int i = 0; i < foodOrder.getCategorys().size(); i++) {
                    for (int j = 0; j < foodOrder.getCategorys().get(i).getProducts().size(); j++) {
                        product_ids.add(foodOrder.getCategorys().get(i).getProducts().get(j).getProductId());
                        counts.add(foodOrder.getCategorys().get(i).getProducts().get(j).getCount());
                    }
                }

                // The lists are unboxed into int arrays of equal length for the service call.
                int[] order_ids = new int[product_ids.size()];
                int[] order_counts = new int[counts.size()];

                for (int i = 0; i < product_ids.size(); i++) {
                    order_ids[i] = product_ids.get(i);
                    order_counts[i] = counts.get(i);
                }

                // Nothing is sent when the order holds no products at all. Otherwise a progress
                // dialog stays up until one of the callbacks hides it.
                if (product_ids.size() != 0) {
                    loading = ProgressDialog.show(FoodOrderDoneActivity.this, "Отправляем", "Сохранение заказа");
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(DataManager.API_URL).addConverterFactory(GsonConverterFactory.create()).build();
                    food_save_order service = retrofit.create(food_save_order.class);
                    // place and time are read at click time, so they hold either the latest dialog
                    // choice or the first-entry defaults set in onCreate.
                    Call<Result> call = service.saveOrder(user_id, token, date, type, order_ids, order_counts, place, time);
                    call.enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            // The server's result text is shown as it arrives. A non-successful
                            // HTTP status shows no message, but the dialog is still hidden.
                            if (response.isSuccessful()) {
                                Toast.makeText(FoodOrderDoneActivity.this, response.body().getResult(), Toast.LENGTH_LONG).show();
                                Log.d(DataManager.LOG_TAG, "onResponse: " + response.body().getResult());
                            }
                            loading.hide();
                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {
                            // Retrofit calls onFailure for network or conversion errors, not for
                            // HTTP error statuses.
                            Toast.makeText(FoodOrderDoneActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                            loading.hide();
                        }
                    });
                }
            }
        });

        buttonPlace = (Button) findViewById(R.id.buttonPlace);
        buttonPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only with two or more places; with a single place, the default
                // set below is the only option.
                if (foodOrder.getPlaces().size() > 1) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    PlaceDialog placeDialog = new PlaceDialog();
                    Bundle bundle = new Bundle();

                    // ids and names are parallel arrays in getPlaces() order, so index i in both
                    // refers to the same place.
                    int[] ids = new int[foodOrder.getPlaces().size()];
                    String[] names = new String[foodOrder.getPlaces().size()];

                    for (int i = 0; i < foodOrder.getPlaces().size(); i++) {
                        ids[i] = foodOrder.getPlaces().get(i).getPlaceId();
                        names[i] = foodOrder.getPlaces().get(i).getName();
                    }

                    bundle.putIntArray(DataManager.ID, ids);
                    bundle.putStringArray(DataManager.NAME, names);

                    placeDialog.setArguments(bundle);
                    placeDialog.show(fragmentTransaction, "dialog");
                }
            }
        });
        // Preselects the first place so an order can be sent without opening the dialog. With an
        // empty list, place stays 0 and the button keeps its layout text.
        if (foodOrder.getPlaces().size() != 0) {
            buttonPlace.setText(foodOrder.getPlaces().get(0).getName());
            place = foodOrder.getPlaces().get(0).getPlaceId();
        }
        buttonTime = (Button) findViewById(R.id.buttonTime);
        buttonTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with places, the picker needs at least two times; the first time is
                // preselected below.
                if (foodOrder.getTimes().size() > 1) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    TimeDialog timeDialog = new TimeDialog();
                    Bundle bundle = new Bundle();

                    int[] ids = new int[foodOrder.getTimes().size()];
                    String[] names = new String[foodOrder.getTimes().size()];

                    for (int i = 0; i < foodOrder.getTimes().size(); i++) {
                        ids[i] = foodOrder.getTimes().get(i).getTimeId();
                        names[i] = foodOrder.getTimes().get(i).getName();
                    }

                    bundle.putIntArray(DataManager.ID, ids);
                    bundle.putStringArray(DataManager.NAME, names);

                    timeDialog.setArguments(bundle);
                    timeDialog.show(fragmentTransaction, "dialog");
                }
            }
        });
        // Preselects the first time. With no times, time stays 0.
        if (foodOrder.getTimes().size() != 0) {
            buttonTime.setText(foodOrder.getTimes().get(0).getName());
            time = foodOrder.getTimes().get(0).getTimeId();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The Up arrow closes this screen and returns to whatever is beneath it on the
                // back stack.
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSelectedPlace(Integer place_id, String name) {
        // Overwrites the default chosen in onCreate, so the next send uses this id.
        this.place = place_id;
        this.buttonPlace.setText(name);
    }

    @Override
    public void onSelectedTime(Integer time_id, String name) {
        // Overwrites the first-time default, so the next send uses this id.
        this.time = time_id;
        this.buttonTime.setText(name);
    }
}
