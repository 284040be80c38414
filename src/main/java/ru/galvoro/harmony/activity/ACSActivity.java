/*
 * Loads the signed-in user's pass state with the id and token from preferences. It shows the
 * returned message and image, and shows the upload button only when the reply's upload flag is
 * true. Tapping upload asks the system for any image through ACTION_GET_CONTENT. onActivityResult
 * reads the picked content fully into memory and sends it as a multipart form, with the id and
 * token as text parts. Whenever the upload gets any HTTP response, check runs again so the screen
 * follows the server's new state. Both requests share the one loading dialog field, and each
 * callback cancels it.
 */
package ru.galvoro.harmony.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.dialog.AcsDialog;
import ru.galvoro.harmony.intarface.acs;
import ru.galvoro.harmony.intarface.acs_upload;
import ru.galvoro.harmony.models.Acs;
import ru.galvoro.harmony.models.AcsUpload;
import ru.galvoro.harmony.utils.DataManager;

/**
 * The pass photo: shows the server's message and current photo, and lets the user send a new
 * photo picked from the gallery when the server allows it.
 */
public class ACSActivity extends AppCompatActivity {

    /**
     * Request code that ties the picker started by the upload button to onActivityResult; results
     * carrying any other code are ignored there.
     */
    static final int PICK_IMAGE = 1;

    SharedPreferences sPref;
    /**
     * Read once in onCreate; with nobody signed in they default to 0 and an empty token, and both
     * are sent as they are.
     */
    int user_id;
    String token;

    TextView message;
    ImageView photo;
    Button buttonUpload;
    /**
     * Shared by check and the upload; each show replaces the reference, so a callback's cancel
     * acts on the dialog shown most recently.
     */
    ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acs);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Регистрация в проходной");

        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");

        message = findViewById(R.id.acs_message);
        photo = findViewById(R.id.acs_photo);

        buttonUpload = findViewById(R.id.acs_upload);
        // The picked image comes back through onActivityResult tagged with PICK_IMAGE.
        buttonUpload.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        });

        findViewById(R.id.acs_rules).setOnClickListener(v -> new AcsDialog().show(getFragmentManager(), "dialog"));

        // Until this first response arrives, the upload button keeps whatever visibility the
        // layout gives it.
        check();
    }

    /**
     * Fetches the pass state asynchronously; Retrofit delivers the callbacks on the main thread on
     * Android, which is why they touch views directly.
     */
    public void check() {
        loading = ProgressDialog.show(this, "Проходная", "Загрузка");
        new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(acs.class)
                .getAcs(user_id, token, DataManager.API_VERSION)
                .enqueue(new Callback<Acs>() {
                    @Override
                    public void onResponse(Call<Acs> call, Response<Acs> response) {
                        // On a non-2xx reply the views keep their previous content and only the
                        // dialog is closed.
                        if (response.isSuccessful()) {
                            message.setText(response.body().getMessage());
                            // Picasso loads the image URL in the background and shows the launcher
                            // icon while loading and again if loading fails.
                            Picasso.get()
                                    .load(response.body().getImage())
                                    .placeholder(R.mipmap.ic_launcher)
                                    .error(R.mipmap.ic_launcher)
                                    .into(photo);
                            // Boolean.TRUE.equals treats a missing (null) upload flag as false, so
                            // the button is hidden unless the server sends true.
                            buttonUpload.setVisibility(Boolean.TRUE.equals(response.body().getUpload()) ? View.VISIBLE : View.GONE);
                        }
                        loading.cancel();
                    }

                    @Override
                    public void onFailure(Call<Acs> call, Throwable t) {
                        Toast.makeText(ACSActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                        loading.cancel();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips other request codes, a cancelled picker and a null intent; data.getData() is the
        // URI of the picked content.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) return;

        // Copies the whole image into memory in chunks of up to 8192 bytes; a 20000-byte photo,
        // for example, typically takes reads of 8192, 8192 and 3616 bytes before read returns -1.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) bytes.write(buffer, 0, count);
        } catch (IOException e) {
            // A read failure stops here, before any dialog is shown or any request is built, so
            // nothing is sent.
            Toast.makeText(this, "Не удалось прочитать фото", Toast.LENGTH_LONG).show();
            return;
        }

        loading = ProgressDialog.show(this, "Отправляем", "Загрузка фото");
        // The user id and token go as text/plain parts; the image part is named photo.jpg under
        // the form field file, whatever type was actually picked.
        MediaType text = MediaType.parse("text/plain");
        new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(acs_upload.class)
                .acsUpload(RequestBody.create(text, String.valueOf(user_id)),
                        RequestBody.create(text, token),
                        MultipartBody.Part.createFormData("file", "photo.jpg",
                                RequestBody.create(MediaType.parse("image/*"), bytes.toByteArray())))
                .enqueue(new Callback<AcsUpload>() {
                    @Override
                    public void onResponse(Call<AcsUpload> call, Response<AcsUpload> response) {
                        loading.cancel();
                        if (response.isSuccessful()) {
                            Toast.makeText(ACSActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Runs after any response, successful or not, so the message, photo and
                        // button reflect what the server now holds.
                        check();
                    }

                    @Override
                    public void onFailure(Call<AcsUpload> call, Throwable t) {
                        Toast.makeText(ACSActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                        loading.cancel();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
