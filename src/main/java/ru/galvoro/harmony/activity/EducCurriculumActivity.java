/*
 * Lists the lessons of the service whose id arrives in the ID extra. They are loaded with the
 * stored user id and token through onRefresh, which onCreate calls once and a swipe calls again.
 * The loaded list is kept in curriculumList so a tap can find the lesson at the tapped position. A
 * tap opens EducTeacherResultActivity with the service id in ID and the lesson id in ID_2. An
 * empty result shows an alert instead of the list, and every outcome stops the refresh spinner.
 */
package ru.galvoro.harmony.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.adapter.EducCurriculumAdapter;
import ru.galvoro.harmony.intarface.educ_curriculum;
import ru.galvoro.harmony.models.EducCurriculum;
import ru.galvoro.harmony.utils.DataManager;

/**
 * Lessons of one service (the ID extra). Tapping a lesson opens its attendance sheet.
 */
public class EducCurriculumActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    SharedPreferences sPref;

    ListView curriculumListView;
    TextView alert;

    SwipeRefreshLayout mSwipeRefreshLayout;

    EducCurriculumAdapter adapter;
    /**
     * The same list object the adapter shows; onItemClick indexes into it, so it has to match the
     * rows on screen.
     */
    List<EducCurriculum> curriculumList;

    /**
     * service_id defaults to 0 when the ID extra is missing and is sent as it is.
     */
    int user_id, service_id;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the account history layout, as EducStudentsActivity does.
        setContentView(R.layout.activity_account_history);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Учет посещаемости");

        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");

        Intent intent = getIntent();
        service_id = intent.getIntExtra(DataManager.ID, 0);

        alert = findViewById(R.id.alert_history);
        curriculumListView = findViewById(R.id.listViewHistory);
        // Set before any data arrives; taps only reach it once an adapter with rows is attached.
        curriculumListView.setOnItemClickListener(this);

        mSwipeRefreshLayout = findViewById(R.id.history_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Shown by hand because the first onRefresh is a direct call, not a swipe.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DataManager.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        educ_curriculum service = retrofit.create(educ_curriculum.class);
        // Unlike the history request, this call carries no API version argument.
        Call<List<EducCurriculum>> call = service.getCurriculum(user_id, token, service_id);
        call.enqueue(new Callback<List<EducCurriculum>>() {
            @Override
            public void onResponse(Call<List<EducCurriculum>> call, Response<List<EducCurriculum>> response) {
                // A non-2xx reply keeps the earlier list and adapter in place.
                if (response.isSuccessful()) {
                    // Stored before the size check so onItemClick reads the newest list; when it
                    // is empty the list view is hidden, so no old row can be tapped.
                    curriculumList = response.body();
                    if (curriculumList.size() == 0) {
                        curriculumListView.setVisibility(View.INVISIBLE);
                        alert.setVisibility(View.VISIBLE);
                        alert.setText("Занятий не найдено");
                    } else {
                        adapter = new EducCurriculumAdapter(EducCurriculumActivity.this, curriculumList);
                        curriculumListView.setAdapter(adapter);
                        curriculumListView.setVisibility(View.VISIBLE);
                        alert.setVisibility(View.INVISIBLE);
                    }
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<EducCurriculum>> call, Throwable t) {
                Toast.makeText(EducCurriculumActivity.this, R.string.error_connecting, Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into curriculumList: tapping the third row (position 2) sends
        // curriculumList.get(2)'s lesson id as ID_2.
        Intent intent = new Intent(EducCurriculumActivity.this, EducTeacherResultActivity.class);
        intent.putExtra(DataManager.ID, service_id);
        intent.putExtra(DataManager.ID_2, curriculumList.get(position).getLessonId());
        startActivity(intent);
    }
}
