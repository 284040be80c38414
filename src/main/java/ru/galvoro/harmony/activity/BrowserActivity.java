/*
 * Opens a WebView with JavaScript and script-opened windows enabled, and loads the address from
 * the URL_BROWSER extra. A plain WebViewClient keeps link navigation inside the view. The back key
 * first walks the view's own history before leaving the screen.
 */
package ru.galvoro.harmony.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.utils.DataManager;

/**
 * Shows the page given in the URL_BROWSER extra; links open inside the same WebView.
 */
public class BrowserActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.browserWeb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(DataManager.URL_BROWSER));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited in this view; the activity closes only once the
        // view has no page to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
