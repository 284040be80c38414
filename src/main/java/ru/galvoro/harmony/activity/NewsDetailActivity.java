/*
 * Shows one news item in a WebView loaded from the site's news API by the id in the launching
 * intent. The toolbar offers up-navigation, a reload and opening the item's site page in an
 * external browser. The back key first walks back through the WebView history and only then leaves
 * the screen.
 */
package ru.galvoro.harmony.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.utils.DataManager;

/**
 * Активити для отображения новости
 */
public class NewsDetailActivity extends AppCompatActivity {

    WebView webView;
    int news_id=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail);

        //вызываем встроеный в toolbar action bar
        ActionBar actionBar = getSupportActionBar();

        //показываем иконку возврата в action bar
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The id falls back to 0 when the intent does not carry it.
        news_id = intent.getIntExtra(DataManager.ID,0);
        webView = (WebView)findViewById(R.id.newsDetailWeb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The id goes into the query string, e.g. id 42 gives MAIN_SITE_URL +
        // "/api/news.php?news_id=42".
        webView.loadUrl(DataManager.MAIN_SITE_URL + "/api/news.php?news_id="+news_id);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished page load, so the view is made visible once content is
                // there.
                webView.setVisibility(View.VISIBLE);

            }
        });
    }

    //создаем и заполняем меню новостей
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.active_news_menu, menu);

        return true;
    }

    @Override
    public void onBackPressed() {
        // Goes back within the WebView while it has history; otherwise the default handling closes
        // the screen.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    //обработчик события нажатия на кнопку toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_refresh:
                webView.reload();
                return true;
            case R.id.action_browser:
                // The browser gets the site's index page for the item, not the API page shown in
                // the WebView.
                Uri address = Uri.parse(DataManager.MAIN_SITE_URL + "/index.php?ELEMENT_ID="+ news_id);

                //запускаем активити браузера и передаем в неё uri для обработки
                Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
                this.startActivity(openlinkIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
