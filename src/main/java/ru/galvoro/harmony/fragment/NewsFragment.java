/*
 * Shows a paged news feed in a list that loads more as the user scrolls. onCreateView wires the
 * list and pull-to-refresh, then onRefresh loads page 1. Scrolling to the bottom in onScroll bumps
 * page and calls loadData for the next page. loadData sends one Retrofit request at a time,
 * guarded by lock, and its callback either replaces newsData or appends to it before showNews
 * updates the adapter. page and lock are shared by the scroll handler, the refresh handler and the
 * callbacks. Tapping an item opens the detail screen with that item's id.
 */
package ru.galvoro.harmony.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.activity.NewsDetailActivity;
import ru.galvoro.harmony.adapter.NewsAdapter;
import ru.galvoro.harmony.intarface.news;
import ru.galvoro.harmony.models.News;
import ru.galvoro.harmony.utils.DataManager;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    ListView listView;
    NewsAdapter adapter;
    /**
     * Set in onAttach; the callbacks use it for toasts, and showNews leaves the list untouched
     * while it is null.
     */
    Activity mActivity;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View rootView;

    /**
     * Holds every page loaded so far, in order; list positions index straight into it.
     */
    List<News> newsData;
    int page = 1;
    /**
     * True while a request is in flight. onScroll fires on every scroll frame, so this flag keeps
     * it from starting the same page load repeatedly. It is set in loadData and cleared once an
     * answer has been handled, or by a refresh.
     */
    boolean lock = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);

        listView = rootView.findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        mSwipeRefreshLayout = rootView.findViewById(R.id.news_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is turned on before the first load so it shows while page 1 is fetched; the
        // callbacks turn it off.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        onRefresh();

        return rootView;
    }

    @Override
    public void onRefresh() {
        page = 1;
        // A next page still on its way is dropped (its answer no longer matches the page), so the
        // refresh goes ahead.
        lock = false;
        loadData();
    }

    public void loadData() {
        // A pending request takes precedence over a scroll; a second call only hides the spinner.
        if (lock) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            lock = true;
            // Captures the page this request is for, so the callbacks can drop answers that a
            // refresh has made stale. Example: page 3 is pending, the user refreshes, page becomes
            // 1, and the page-3 answer arrives with requested 3 and is ignored.
            final int requested = page;
            new Retrofit.Builder()
                    .baseUrl(DataManager.MAIN_SITE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(news.class)
                    .getNews(page)
                    .enqueue(new Callback<List<News>>() {
                        @Override
                        public void onResponse(Call<List<News>> call, Response<List<News>> response) {
                            if (requested != page) return;
                            if (response.isSuccessful()) {
                                // An empty page leaves the list as it is and only shows a message;
                                // lock is released here because showNews, which normally releases
                                // it, is not called.
                                if (response.body().size() == 0) {
                                    Toast.makeText(mActivity, "Новости отсутствуют", Toast.LENGTH_LONG).show();
                                    lock = false;
                                } else {
                                    // The first page replaces the previously loaded list
                                    if (newsData == null || page == 1) {
                                        newsData = response.body();
                                    } else {
                                        newsData.addAll(response.body());
                                    }
                                    showNews();
                                }
                                mSwipeRefreshLayout.setRefreshing(false);
                            } else {
                                // An error status takes the same path as a network failure;
                                // onFailure does not read the throwable, so null is passed.
                                onFailure(call, null);
                            }
                        }

                        @Override
                        public void onFailure(Call<List<News>> call, Throwable t) {
                            if (requested != page) return;
                            Toast.makeText(mActivity, R.string.error_connecting, Toast.LENGTH_LONG).show();
                            mSwipeRefreshLayout.setRefreshing(false);
                            lock = false;
                        }
                    });
        }
    }

    public void showNews() {
        if (mActivity != null) {
            if (page == 1) {
                adapter = new NewsAdapter(mActivity, newsData);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();

                // notifyDataSetChanged can move the list, so the first visible row and its pixel
                // offset are read and reapplied to keep the user in place after rows are appended.
                int currentPosition = listView.getFirstVisiblePosition();
                int top = (listView.getChildAt(0) == null) ? 0 : listView.getChildAt(0).getTop();
                listView.setSelectionFromTop(currentPosition, top);
            }
            // Releasing lock only after the list is updated lets the next scroll to the bottom
            // request the following page.
            lock = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last visible row reaches the end of the list; totalItemCount 0 means no
        // rows yet and must not start a load. Example: first 15, visible 5, total 20 gives 20 >=
        // 20, so page goes from 1 to 2.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0) {
            // Checked here as well so page is only incremented when a load really starts;
            // otherwise repeated scroll frames would skip pages.
            if (!lock) {
                page++;
                loadData();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent newsPreviewIntent = new Intent(mActivity, NewsDetailActivity.class);
        // position maps directly into newsData because the adapter is built on that same list.
        newsPreviewIntent.putExtra(DataManager.ID, newsData.get(position).getNews_id());
        startActivity(newsPreviewIntent);
    }
}
