/*
 * Opens a Stripe page inside a WebView and returns to the payment screen once a callback flag is
 * set. The stripeAccount extra from OwnerPaymentActivity chooses between the dashboard login and
 * the Connect authorize page, whose state parameter carries the value from
 * ViewUtils.getRereshToken. While a page loads, the toolbar title and a progress bar follow the
 * WebView's progress. Meanwhile CallBackPool polls ViewUtils every second for the payment callback
 * flag; when the flag is set, it clears it and starts OwnerPaymentActivity.
 */
package com.privarix.lodggapp.owner.actvities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.ViewUtils;

public class OwnerStripeActivity extends AppCompatActivity {
    private Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;
    private TextView title;
    private ProgressBar progressBar;
    private CallBackPool callBackPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_stripe);
        boolean stripeExists = getIntent().getBooleanExtra("stripeAccount", false);
        WebView myWebView = (WebView) findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.setHorizontalScrollBarEnabled(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        myWebView.setWebViewClient(new WebViewClient());
        String url;
        // True means the owner already has credentials, so the dashboard login is shown; false
        // starts the Connect authorization.
        if (stripeExists) {
            url = "https://dashboard.stripe.com/login";
        } else {
            url = "https://connect.stripe.com/oauth/authorize?response_type=code" +
                    "&client_id=YOUR_STRIPE_CLIENT_ID" +
                    "&scope=read_write" +
                    "&state=" + ViewUtils.getRereshToken(getApplicationContext());

        }
        myWebView.loadUrl(url);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText("Stripe Connect");

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Called repeatedly during a load. Until progress reaches 100, the title reads
                // "Loading..." and the bar is shown; at 40, for example, the bar shows 40 of 100.
                title.setText("Loading...");
                progressBar.setVisibility(View.VISIBLE);

                progressBar.setProgress(0);
                progressBar.setMax(100);

                progressBar.setProgress(progress);
                // At 100 the title is restored and the bar hidden.
                if (progress == 100) {
                    title.setText("Stripe Connect");
                    progressBar.setVisibility(View.GONE);
                }

            }
        });

        callBackPool = new CallBackPool();
        // Uses the thread pool so this long wait does not block other AsyncTasks on the serial
        // executor.
        callBackPool.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Interrupts the wait, so a screen that was left no longer polls.
        callBackPool.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    // waits until the payment callback flag is set, then returns to the payment screen
    private class CallBackPool extends AsyncTask<View, Void, String> {
        String temp;

        @Override
        protected String doInBackground(final View... urls) {

            try {
                // Checks the flag and sleeps 1000 ms between checks until it reads true. There is
                // no timeout; otherwise only an interrupt ends the loop.
                while (true) {
                    if (!ViewUtils.getPaymentCallbackParamter(getApplicationContext()))
                        Thread.sleep(1000);
                    else
                        break;
                }

            } catch (InterruptedException e) {
                // After cancel(true) the interrupt arrives here; AsyncTask then calls onCancelled
                // instead of onPostExecute, so no navigation happens.
                e.printStackTrace();
            }

            return temp;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final String result) {
            // The flag is cleared before leaving so that the next CallBackPool does not finish at
            // once on the old flag.
            ViewUtils.deleteStripeCallbackVariable(getApplicationContext());
            Intent intent = new Intent(OwnerStripeActivity.this, OwnerPaymentActivity.class);
            startActivity(intent);
        }
    }

}
