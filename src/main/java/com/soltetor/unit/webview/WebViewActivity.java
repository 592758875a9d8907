/*
 * Hosts a WebViewFragment for the WebParams passed in the intent. The title shows a loading text
 * until the fragment reports a finished page, and the back key first walks the page's history
 * before the activity's own back handling.
 */
package com.soltetor.unit.webview;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

import com.soltetor.R;
import com.soltetor.app.base.BackActivity;
import com.soltetor.app.pojo.WebParams;

import lib.utils.Finder;

public class WebViewActivity extends BackActivity {
	private WebViewFragment mWebViewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBackHeadViewTitle(Finder.findString(R.string.loading));
		setBackHeadViewIcon(R.drawable.webview_close);
		WebParams webParams = (WebParams) getIntent().getSerializableExtra("WebParams");

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// A re-created activity gets its web fragment back from the manager; only the first start
		// adds one, so back steers the page that shows.
		mWebViewFragment = savedInstanceState == null ? new WebViewFragment()
				: (WebViewFragment) getFragmentManager().findFragmentById(R.id.container);
		// The listener is a plain field that is not restored with the fragment, so it is set again
		// on both new and restored fragments.
		mWebViewFragment.setOnPageLoadListener(new WebViewFragment.OnPageLoadListener() {
			@Override
			public void onLoadSuccess() {

			}

			@Override
			public void onLoadFinish(String title) {
				// The header then shows the page's title in place of the loading text.
				setBackHeadViewTitle(title);
			}

			@Override
			public void onLoadFailed() {
			}
		});
		// The bundle is only used on a first start, because a restored fragment keeps its own
		// arguments.
		Bundle bundle = new Bundle();
		bundle.putSerializable(WebParams.class.getSimpleName(), webParams);
		if (savedInstanceState == null) {
			mWebViewFragment.setArguments(bundle);
			transaction.add(R.id.container, mWebViewFragment);
			transaction.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle;
		// Back steps through web history while there is any; otherwise BackActivity handles the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebViewFragment.canGoBack()) {
			mWebViewFragment.goBack();
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}
}
