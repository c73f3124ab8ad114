package com.belsano.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.belsano.manifest.R;

/**
 * 攻略: shows the strategy page that the NB platform names.
 */
public class StrategyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy);
		WebView webView = findViewById(R.id.webView1);
		// Loads "" before init or after onDestory resets NB, and null when the server left
		// strategy_url out.
		webView.loadUrl(NB.getInstance().getStrategyUrl());
	}
}
