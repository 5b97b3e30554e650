/*
 * Opens a background-check page in a WebView and shows its loading progress in a progress bar and
 * the toolbar title. The "isProcessing" extra chooses between a candidate-welcome address and a
 * candidate invite address. Both addresses are built from an id cut from the "reportUrl" extra.
 */
package com.privarix.lodggapp.owner.actvities.background;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privarix.lodggapp.R;

public class BackgroundReportViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_report_view);

        final boolean isProcessing = getIntent().getBooleanExtra("isProcessing", false);
        // The id is everything after the first 59 characters of "reportUrl". The extra must be
        // present and at least that long, or this line throws.
        String id = getIntent().getStringExtra("reportUrl").substring(59);

        String url;
        if (isProcessing) {
            url = "https://tm-sandbox.goodhire.com/candidate-welcome?CandidateId=" + id +
                    "&cam=4510&utm_medium=email&utm_source=email-marketing&utm_campaign=GH_email_CandidateSelfCompletes&utm_content=4510";
        }
        else {
            url = "https://tm-sandbox.goodhire.com/candidate?inviteId=" + id;
        }

        WebView myWebView = (WebView) findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.setHorizontalScrollBarEnabled(false);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl(url);


        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText("Background Report");

        // Every progress callback shows "Loading..." and sets the bar to newProgress out of 100; a
        // value of 40 fills it to 40%. At 100 the title is restored and the bar is hidden.
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                title.setText("Loading...");

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                progressBar.setMax(100);
                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    title.setText("Background Report");
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
