/*
 * Shows one food product loaded from the server and lets the user pick a quantity, then hands the
 * product id and quantity to the host activity. The product id and starting quantity come from the
 * fragment arguments, and the user id and token come from shared preferences. The count field is
 * shared by the plus and minus buttons, the text watcher and the select button, so all of them see
 * the same number. onAttach must run before onCreateView, because mActivity is used there to read
 * preferences. onResume sizes the window and looks up the image view that the network callback
 * loads into.
 */
package ru.galvoro.harmony.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.intarface.food_product;
import ru.galvoro.harmony.models.FoodProduct;
import ru.galvoro.harmony.utils.DataManager;

public class FoodProductFragment extends DialogFragment implements TextWatcher {
    /**
     * Host activity, cast in onAttach; a host that does not implement ISelectedProductIndex fails
     * with ClassCastException when the fragment attaches.
     */
    ISelectedProductIndex mCallback;
    Activity mActivity;

    View rootView;
    TextView textTitle, textDescription, textWeight, textKcal, textProtein, textFats, textCarbohydrate;
    EditText numberCount;
    ImageButton buttonPlus, buttonMinus;
    Button buttonSelect;
    ImageView imageView;

    SharedPreferences sPref;

    /**
     * count is the chosen quantity; afterTextChanged keeps it equal to the number typed in the
     * field, and the minus button will not take it below zero.
     */
    int count, product_id, user_id;
    String token;

    public interface ISelectedProductIndex {
        void onSelectedProductIndex(Integer product_id, Integer product_count);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The cast is kept so the select button can report back without any further lookup.
        mCallback = (ISelectedProductIndex) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Window window = getDialog().getWindow();
        // The dialog is 50 px narrower and 150 px shorter than the display, e.g. on a 1080x1920
        // display it becomes 1030x1770.
        window.setLayout(size.x - 50,size.y - 150);
        window.setGravity(Gravity.CENTER);
        // The image view is looked up here rather than in onCreateView, and the product request
        // started in onCreateView loads its picture into this field.
        imageView = rootView.findViewById(R.id.imageViewProduct);
        // The image height follows the display width minus 100, e.g. 1080 gives 980 px, so the
        // picture stays roughly as tall as the dialog is wide.
        imageView.getLayoutParams().height = size.x - 100;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product, container, false);
        // Needs mActivity from onAttach. A missing user id reads as 0 and a missing token reads as
        // "".
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");
        // Missing arguments give product 0 and quantity 0.
        product_id = getArguments().getInt(DataManager.ID, 0);
        count = getArguments().getInt(DataManager.ID_2, 0);

        textTitle = rootView.findViewById(R.id.textTitle);
        textDescription = rootView.findViewById(R.id.textDescription);
        textWeight = rootView.findViewById(R.id.textWeight);
        textKcal = rootView.findViewById(R.id.textKcal);
        textProtein = rootView.findViewById(R.id.textProtein);
        textFats = rootView.findViewById(R.id.textFats);
        textCarbohydrate = rootView.findViewById(R.id.textCarbohydrate);
        buttonPlus = rootView.findViewById(R.id.imageButtonPlus);
        buttonMinus = rootView.findViewById(R.id.imageButtonMinus);
        numberCount = rootView.findViewById(R.id.editTextNumberCount);
        // The starting value is written before the watcher is added, so this setText does not go
        // through afterTextChanged.
        numberCount.setText(String.valueOf(count));
        numberCount.addTextChangedListener(this);

        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires afterTextChanged, which parses the same value back into count.
                count++;
                numberCount.setText(String.valueOf(count));
            }
        });
        buttonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops the button at zero, e.g. pressing minus at 0 leaves both count
                // and the field unchanged.
                if (count != 0) {
                    count--;
                    numberCount.setText(String.valueOf(count));
                }
            }
        });

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        food_product foodProduct = retrofit.create(food_product.class);
        // The request runs asynchronously and its callback is delivered on the main thread. A
        // response that is not successful leaves the views unfilled, and only a transport failure
        // shows the toast.
        foodProduct.getProduct(user_id, token, product_id).enqueue(new Callback<FoodProduct>() {
            @Override
            public void onResponse(Call<FoodProduct> call, Response<FoodProduct> response) {
                if (response.isSuccessful()) {
                    Picasso.get()
                            .load(response.body().getImage())
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                            .into(imageView);
                    textTitle.setText(response.body().getName());
                    textDescription.setText(response.body().getDescription());
                    textWeight.setText(response.body().getWeight().toString());
                    textKcal.setText(response.body().getKcal().toString());
                    textProtein.setText(response.body().getProtein().toString());
                    textFats.setText(response.body().getFat().toString());
                    textCarbohydrate.setText(response.body().getCarbohydrate().toString());
                }
            }

            @Override
            public void onFailure(Call<FoodProduct> call, Throwable t) {
                Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
            }
        });

        buttonSelect = rootView.findViewById(R.id.buttonSelect);
        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports whatever count holds at that moment, which can be 0 when the field was
                // emptied or reduced to zero.
                mCallback.onSelectedProductIndex(product_id, count);
                getDialog().dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            count = Integer.parseInt(numberCount.getText().toString());
        } catch (NumberFormatException e) {
            count = 0;
        }
    }
}
