/*
 * Shows the portal page for one ad in a WebView, with the stored user id and token placed in the
 * query string. shouldOverrideUrlLoading keeps navigation inside the WebView only for links that
 * have a query string and whose path is one of three fixed addresses; every other link is handed
 * to an external app. The toolbar offers up-navigation, a reload and opening the same
 * authenticated address in a browser. The back key first walks back through the WebView history.
 */
package ru.galvoro.harmony.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Активити для отображения портала
 */
public class PortalDetailActivity extends AppCompatActivity {

    WebView webView;
    /**
     * Ad id from the launching intent, sent as ad_id; it falls back to 0.
     */
    int news_id=0;
    int user_id;
    String token;

    SharedPreferences sPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_portal_detail);

        //вызываем встроеный в toolbar action bar
        ActionBar actionBar = getSupportActionBar();

        //показываем иконку возврата в action bar
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //получаем настройки приложения
        sPref = getSharedPreferences(DataManager.PREF_TAG, MODE_PRIVATE);
        // Read once here and reused both for the first load and for the open-in-browser action.
        user_id = sPref.getInt(DataManager.AUTH_USER_ID,0);
        token = sPref.getString(DataManager.AUTH_TOKEN,"");

        Intent intent = getIntent();
        news_id = intent.getIntExtra(DataManager.ID,0);
        webView = (WebView)findViewById(R.id.portalDetailWeb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // E.g. user 7, token "t" and ad 3 give API_URL + "users/portal?user_id=7&token=t&ad_id=3".
        webView.loadUrl(DataManager.API_URL + "users/portal?user_id="+user_id+"&token="+token+"&ad_id="+news_id);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Splits at each '?': "a/b.php?x=1" gives two parts, while a URL without '?' gives
                // one part and so always goes to an external app, even if its path matches.
                String url_array[] = url.split("\\?");
                //если ссылка разделилась, то грузим страницу в webview, иначе переносим на браузер
                if(url_array.length>1 && (
                        url_array[0].equals("http://portal.example/detail.php") ||
                                url_array[0].equals("http://portal.example/fastlogin.php")||
                                url_array[0].equals(DataManager.API_URL + "users/portal"))){
                    // Matching links are loaded in this same WebView, which keeps the page history
                    // used by the back key.
                    view.loadUrl(url);
                }else{
                    Uri address = Uri.parse(url);
                    // Any other link becomes a view intent, so the system picks an app for it.
                    Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
                    try {
                        startActivity(openlinkIntent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app opens this kind of link
                    }
                }
                // Returning true in both branches means the WebView never loads the URL on its
                // own; in-app pages load only through the explicit loadUrl above.
                return true;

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
                // The same address as the first load, so the browser also receives the user id and
                // token in the query string.
                Uri address = Uri.parse(DataManager.API_URL + "users/portal?user_id="+user_id+"&token="+token+"&ad_id="+news_id);

                //запускаем активити браузера и передаем в неё uri для обработки
                Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
                this.startActivity(openlinkIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
