/*
 * Walks the user through a food order one product category at a time, for a chosen date and order
 * type. loadMenu fetches the menu for the current date and type, resets to the first category and
 * shows its products. Next and Back move the category index, and Back on the first category opens
 * a date picker whose choice reloads the menu. Tapping a product opens a count dialog whose result
 * is written into the shared foodOrder object, and updatePrice totals every category into the
 * action bar subtitle. Next on the last category passes the whole order to FoodOrderDoneActivity.
 */
package ru.galvoro.harmony.activity;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.adapter.FoodOrderAdapter;
import ru.galvoro.harmony.dialog.DateDialog;
import ru.galvoro.harmony.dialog.FoodProductFragment;
import ru.galvoro.harmony.intarface.food_order;
import ru.galvoro.harmony.models.FoodOrder;
import ru.galvoro.harmony.utils.DataManager;

public class FoodOrderActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        DateDialog.ISelectedIndex, FoodProductFragment.ISelectedProductIndex {

    SharedPreferences sPref;

    ProgressDialog loading;
    ActionBar actionBar;

    TextView alert;

    Button buttonFoodBack;
    Button buttonFoodNext;

    ListView listViewFoodOrder;
    FoodOrderAdapter adapter;

    String token;
    int user_id;
    /**
     * Starts at 0 for the first request. After each successful load it holds the date the server
     * returned, in whole seconds, which is why it is multiplied by 1000 before building a Date.
     */
    int date = 0;
    /**
     * Taken from the intent's ID extra (0 if absent), sent with every menu request and passed on
     * to the summary screen.
     */
    int type;
    /**
     * Index into foodOrder.getCategorys() of the page on screen; every successful load resets it
     * to 0.
     */
    int category = 0;
    /**
     * Total over all categories, not only the current one; recomputed from scratch by updatePrice.
     */
    float price = 0;

    /**
     * Null until the first successful load. The product dialog edits counts inside this object, so
     * the summary screen receives them with it.
     */
    FoodOrder foodOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_order);

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        sPref = getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");

        Intent intent = getIntent();
        type = intent.getIntExtra(DataManager.ID, 0);

        alert = findViewById(R.id.alert_order);

        listViewFoodOrder = (ListView) findViewById(R.id.listViewFoodOrder);
        listViewFoodOrder.setOnItemClickListener(this);

        buttonFoodNext = (Button) findViewById(R.id.buttonFoodNext);
        buttonFoodNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the last category, Next opens the summary with date, type and the whole
                // order. For example, with 3 categories, category 2 is the last one. With no menu
                // loaded or no categories in it there is nothing to go on to.
                if (foodOrder == null || foodOrder.getCategorys().size() == 0) {
                    return;
                }
                if (foodOrder.getCategorys().size() == category + 1) {
                    Intent intent = new Intent(FoodOrderActivity.this, FoodOrderDoneActivity.class);
                    intent.putExtra(DataManager.DATE, date);
                    intent.putExtra(DataManager.TYPE, type);
                    intent.putExtra(DataManager.OBJECT, foodOrder);
                    startActivity(intent);
                } else {
                    // Advance and show the next category's products; from now on Back steps back
                    // rather than choosing a date.
                    category++;
                    List<FoodOrder.Category.Products> list =  foodOrder.getCategorys().get(category).getProducts();
                    adapter = new FoodOrderAdapter(FoodOrderActivity.this, list);
                    listViewFoodOrder.setAdapter(adapter);

                    actionBar.setTitle(foodOrder.getCategorys().get(category).getName());
                    buttonFoodBack.setText("Вернуться");
                }
            }
        });

        // Assigned after Next's listener is created, which is fine because that listener only
        // reads buttonFoodBack when clicked.
        buttonFoodBack = (Button) findViewById(R.id.buttonFoodBack);
        buttonFoodBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the first category Back offers another date instead; nothing happens until a
                // menu that lists dates has loaded.
                if (category == 0) {
                    if (foodOrder != null && foodOrder.getDates().size() > 0) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        DateDialog dialog = new DateDialog();
                        Bundle bundle = new Bundle();
                        Date d = new Date();
                        // Each timestamp is in seconds, scaled to milliseconds and formatted as
                        // year-month-day. The strings keep the order of getDates(), so the index
                        // the picker returns maps back to the same timestamp in onSelectedIndex.
                        String[] dates = new String[foodOrder.getDates().size()];
                        for (int a = 0; a < foodOrder.getDates().size(); a++) {
                            d.setTime((long) (foodOrder.getDates().get(a)) * 1000);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            dates[a] = format.format(d);
                        }
                        bundle.putStringArray(DataManager.ARRAY, dates);
                        dialog.setArguments(bundle);
                        dialog.show(ft, "dialog");
                    }
                } else {

                    // Step back one category. For example, going from category 1 back to 0
                    // restores the date label that loadMenu sets; any other step keeps the plain
                    // back label.
                    category--;
                    adapter = new FoodOrderAdapter(FoodOrderActivity.this, foodOrder.getCategorys().get(category).getProducts());
                    listViewFoodOrder.setAdapter(adapter);

                    if (category == 0) {
                        Date d = new Date();
                        d.setTime((long) (foodOrder.getDate())*1000);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        buttonFoodBack.setText("Выбрать дату (" + format.format(d)+")");
                    } else {
                        buttonFoodBack.setText("Вернуться");
                    }
                }

            }
        });

        loadMenu();

    }

    @Override
    public void onSelectedIndex(Integer index) {
        // The picked index is looked up in the current menu's dates; loadMenu then refetches for
        // that date and resets the category to 0.
        date = foodOrder.getDates().get(index);
        loadMenu();
    }

    @Override
    public void onSelectedProductIndex(Integer product_id, Integer product_count) {
        // Sets the count on every product in the current category whose id matches; equals
        // compares the Integer values rather than object identity.
        for (int a=0; a<foodOrder.getCategorys().get(category).getProducts().size();a++) {
            if (foodOrder.getCategorys().get(category).getProducts().get(a).getProductId().equals(product_id)) {
                foodOrder.getCategorys().get(category).getProducts().get(a).setCount(product_count);
            }
        }
        // The adapter is rebuilt from the updated products and the total is recomputed, so both
        // the list and the subtitle show the new count.
        adapter = new FoodOrderAdapter(FoodOrderActivity.this, foodOrder.getCategorys().get(category).getProducts());
        updatePrice();
        listViewFoodOrder.setAdapter(adapter);
    }

    /**
     * Each call shows a fresh progress dialog. On success foodOrder is replaced wholesale, so
     * counts entered for the previous menu are not carried over.
     */
    public void loadMenu() {

        loading = ProgressDialog.show(this, "Питание", "Загружаем меню");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        food_order service = retrofit.create(food_order.class);

        Call<FoodOrder> call = service.getFoodOrder(user_id, token, date, type);
        call.enqueue(new Callback<FoodOrder>() {
            @Override
            public void onResponse(Call<FoodOrder> call, Response<FoodOrder> response) {
                if (response.isSuccessful()) {

                    foodOrder = response.body();
                    // Adopt the server's date, so the Back label and later requests use it even
                    // when 0 was sent.
                    date = foodOrder.getDate();
                    category = 0;

                    Date d = new Date();
                    d.setTime((long) (foodOrder.getDate())*1000);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    buttonFoodBack.setText("Выбрать дату (" + format.format(d)+")");


                    // A menu with no categories shows only the alert; Next then returns early
                    // through its own guard, and the price is left unchanged.
                    if (foodOrder.getCategorys().size() != 0) {

                        actionBar.setTitle(foodOrder.getCategorys().get(0).getName());
                        listViewFoodOrder.setVisibility(View.VISIBLE);
                        alert.setVisibility(View.INVISIBLE);
                        adapter = new FoodOrderAdapter(FoodOrderActivity.this, foodOrder.getCategorys().get(category).getProducts());
                        listViewFoodOrder.setAdapter(adapter);

                        updatePrice();

                    } else {
                        listViewFoodOrder.setVisibility(View.INVISIBLE);
                        alert.setVisibility(View.VISIBLE);
                        alert.setText("Ничего не найдено");
                    }
                }
                // Closed on any HTTP response, successful or not.
                loading.dismiss();
            }
            @Override
            public void onFailure(Call<FoodOrder> call, Throwable t) {
                Toast.makeText(FoodOrderActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                loading.dismiss();
            }
        });

    }

    /**
     * Sums price × count over every product of every category. For example, a product at 45.5 with
     * count 2 and one at 30 with count 1 give 121.0, shown as "121.0 руб.".
     */
    public void updatePrice() {
        price = 0;
        for (int a = 0; a< foodOrder.getCategorys().size(); a++) {
            for (int b = 0; b<foodOrder.getCategorys().get(a).getProducts().size(); b++) {
                price += foodOrder.getCategorys().get(a).getProducts().get(b).getPrice()*foodOrder.getCategorys().get(a).getProducts().get(b).getCount();
            }
        }
        actionBar.setSubtitle(price+" руб.");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the product's id and current count to the dialog. The chosen count comes back
        // through onSelectedProductIndex, which this activity implements for FoodProductFragment.
        FoodProductFragment foodProductFragment = new FoodProductFragment();
        FragmentManager fm = getSupportFragmentManager();

        Bundle bundle = new Bundle();
        bundle.putInt(DataManager.ID, foodOrder.getCategorys().get(category).getProducts().get(position).getProductId());
        bundle.putInt(DataManager.ID_2, foodOrder.getCategorys().get(category).getProducts().get(position).getCount());
        foodProductFragment.setArguments(bundle);

        foodProductFragment.show(fm, "dialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
