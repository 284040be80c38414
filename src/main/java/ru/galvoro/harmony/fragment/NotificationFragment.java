/*
 * Lists a user's notifications from a local SQLite table, first pulling new ones from the API when
 * the user is signed in. onRefresh fetches them, inserts each into notifications2 tagged with the
 * address role_userId, and adds their number to a counter in shared preferences. showNotifications
 * then reads that counter, clears it, and loads this address's rows, newest first, into the
 * adapter. Without a usable id or token, only the stored rows are shown. A swipe menu deletes
 * single rows, and a tap opens a link, a portal item or a deposit page depending on the row's
 * type.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.activity.AuthActivity;
import ru.galvoro.harmony.activity.BrowserActivity;
import ru.galvoro.harmony.activity.PortalDetailActivity;
import ru.galvoro.harmony.adapter.NotificationsAdapter;
import ru.galvoro.harmony.intarface.notifications;
import ru.galvoro.harmony.models.Notifications;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    NotificationsAdapter adapter;
    Activity mActivity;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View rootView;
    SQLiteDatabase db;
    DBHelper dbHelper;
    SharedPreferences.Editor editor;
    SharedPreferences sPref;
    SwipeMenuListView listViewNotification;
    TextView alertNotification;
    /**
     * Read once in onCreateView; together with role it forms the address that marks and selects
     * this account's rows.
     */
    int user_id;
    String token;
    int role;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        dbHelper = new DBHelper(mActivity);
        // One writable database serves every insert, delete and query in this fragment.
        db = dbHelper.getWritableDatabase();
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        editor = sPref.edit();
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        role = sPref.getInt(DataManager.AUTH_ROLE, DataManager.AUTH_TYPE_GUEST);
        // An empty token makes onRefresh skip the network and show only stored rows.
        token = sPref.getString(DataManager.AUTH_TOKEN, "");
        alertNotification = rootView.findViewById(R.id.alert_notification);

        mSwipeRefreshLayout = rootView.findViewById(R.id.notification_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listViewNotification = rootView.findViewById(R.id.listViewNotification);
        listViewNotification.setOnItemClickListener(this);

        // The swipe library calls this creator to build each row's menu: a single red delete item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(200);
                deleteItem.setTitle("Удалить");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        listViewNotification.setMenuCreator(creator);
        listViewNotification.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // getItem gives the cursor at the swiped row, so its _id names the row to delete.
                Cursor cursor = adapter.getItem(position);
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                db.delete("notifications2", "_id = ?", new String[]{String.valueOf(id)});
                // After the delete, the same query as showNotifications is run again and swapped
                // into the adapter, so the list follows the table rather than being edited in
                // place.
                Cursor cursorNotifications = db.query("notifications2", null, "address_notifications = ?",
                        new String[]{role + "_" + user_id}, null, null, "_id DESC");
                adapter.changeCursor(cursorNotifications);
                // The last one deleted: the list says so, as showNotifications does.
                if (cursorNotifications.getCount() == 0) {
                    listViewNotification.setVisibility(View.INVISIBLE);
                    alertNotification.setVisibility(View.VISIBLE);
                    alertNotification.setText("Новых уведомлений нет");
                }
                return true;
            }
        });

        onRefresh();

        return rootView;
    }

    @Override
    public void onRefresh() {
        // The network is used only with a real id and token; otherwise the stored rows are shown
        // as they are.
        if (user_id == DataManager.AUTH_TYPE_GUEST || user_id == -1 || token.equals("")) {
            showNotifications();
        } else {
            new Retrofit.Builder()
                    .baseUrl(DataManager.API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(notifications.class)
                    .getNotifications(user_id, token)
                    .enqueue(new Callback<Notifications>() {
                        @Override
                        public void onResponse(Call<Notifications> call, Response<Notifications> response) {
                            if (response.isSuccessful()) {
                                if (response.body().getAuth()) {
                                    int notificationCount = response.body().getNotification().size();

                                    if (notificationCount != 0) {
                                        // The counter keeps adding across fetches until
                                        // showNotifications reads and clears it. Example: 2 still
                                        // counted plus 3 fetched stores 5.
                                        int oldCount = sPref.getInt(DataManager.NOTIFICATIONS_NUMBER_ADS, 0);
                                        editor.putInt(DataManager.NOTIFICATIONS_NUMBER_ADS, oldCount + notificationCount);
                                        editor.apply();
                                    }

                                    // One ContentValues is reused; every column is put again on
                                    // each pass, so no value carries over from the previous
                                    // notification, and each insert adds a new row.
                                    ContentValues cv = new ContentValues();
                                    for (int i = 0; i < notificationCount; i++) {
                                        cv.put("title_notifications", response.body().getNotification().get(i).getTitle());
                                        cv.put("date", response.body().getNotification().get(i).getDate());
                                        cv.put("message_notifications", response.body().getNotification().get(i).getMessage());
                                        cv.put("type", response.body().getNotification().get(i).getType());
                                        // The address joins role and id, e.g. role 2 and id 15
                                        // give 2_15; queries filter on the same string, so each
                                        // account sees only its own rows.
                                        cv.put("address_notifications", role + "_" + user_id);
                                        cv.put("data_notifications", response.body().getNotification().get(i).getData());
                                        db.insert("notifications2", null, cv);
                                    }
                                } else {
                                    // An answer with auth false ends the session: the stored
                                    // sign-in is cleared and the user is sent to the sign-in
                                    // screen.
                                    DataManager.exitUser(mActivity);
                                    Intent intentSingIn = new Intent(mActivity, AuthActivity.class);
                                    // The activity starts it: the fragment may have gone meanwhile.
                                    mActivity.startActivity(intentSingIn);
                                    mActivity.finish();
                                }
                            }
                            // Runs for every answer, error statuses included, so the spinner stops
                            // and the stored rows are shown.
                            showNotifications();
                        }

                        @Override
                        public void onFailure(Call<Notifications> call, Throwable t) {
                            Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
                            showNotifications();
                        }
                    });
        }
    }

    public void showNotifications() {
        // The count is read and its key removed at once, so it reaches the adapter for this
        // display only, and the next refresh starts from 0 unless new rows arrive.
        int notificationAds = sPref.getInt(DataManager.NOTIFICATIONS_NUMBER_ADS, 0);
        if (notificationAds != 0) {
            SharedPreferences.Editor editor = sPref.edit();
            editor.remove(DataManager.NOTIFICATIONS_NUMBER_ADS);
            editor.apply();
        }

        Cursor cursorNotifications = db.query("notifications2", null, "address_notifications = ?",
                new String[]{role + "_" + user_id}, null,
                null, "_id DESC");

        // With no rows, the list is hidden and a message is shown in its place.
        if (cursorNotifications.getCount() == 0) {
            listViewNotification.setVisibility(View.INVISIBLE);
            alertNotification.setVisibility(View.VISIBLE);
            alertNotification.setText("Новых уведомлений нет");
        } else {
            // The adapter gets the cursor and the count of newly fetched notifications.
            adapter = new NotificationsAdapter(mActivity, R.layout.layout_item_notification, cursorNotifications, notificationAds);
            listViewNotification.setAdapter(adapter);
            listViewNotification.setVisibility(View.VISIBLE);
            alertNotification.setVisibility(View.INVISIBLE);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Cursor cursor = adapter.getItem(position);
        // type selects what a tap does, and data_notifications holds its target: a URL, a portal
        // id or the deposit fields.
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String data = cursor.getString(cursor.getColumnIndex("data_notifications"));

        if (type == DataManager.NOTIFICATION_TYPE_URL) {
            // The URL goes to whichever app handles ACTION_VIEW for it.
            Intent href = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            startActivity(href);
        } else if (type == DataManager.NOTIFICATION_TYPE_PORTAL) {
            Intent intent = new Intent(mActivity, PortalDetailActivity.class);
            // For portal notifications data must be a whole number; Integer.valueOf throws on
            // anything else.
            intent.putExtra(DataManager.ID, Integer.valueOf(data));
            startActivity(intent);
        } else if (type == DataManager.NOTIFICATION_TYPE_DEPOSIT) {
            // Data format: student_id|price[|account]
            String[] parseData = data.split("\\|");
            // Two fields mean no account was sent, so 0 is used. Example: 12|500 gives account 0,
            // and 12|500|3 gives account 3.
            String account = parseData.length == 2 ? "0" : parseData[2];

            Intent intentDeposit = new Intent(mActivity, BrowserActivity.class);
            // The deposit page opens in the in-app browser with the API version, student_id, price
            // and account as query parameters.
            intentDeposit.putExtra(DataManager.URL_BROWSER, DataManager.API_URL + "account/deposit?v=" + DataManager.API_VERSION + "&student_id=" + parseData[0] + "&price=" + parseData[1] + "&account=" + account);
            startActivity(intentDeposit);
        }
    }

}
