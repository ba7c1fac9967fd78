package ru.raltenor.schoolmeals.ui.card2card.fragment.cardpaysystem;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.raltenor.schoolmeals.R;
import ru.raltenor.schoolmeals.ui.card2card.activity.Navigator;
import ru.raltenor.schoolmeals.ui.card2card.fragment.base.BaseCard2CardFragment;

/**
 * Фрагмент отображения WebView с платежной страницей
 *
 */
public class CardPaySystemFragment extends BaseCard2CardFragment {

	/**
	 * Set once the flow has been finished, so the redirect callbacks and the error path cannot
	 * finish it again.
	 */
	private boolean pageFinished;

	private String paymentUrl;

	/**
	 * startParams is stored under the key that onCreate reads as the payment URL.
	 */
	public static CardPaySystemFragment newInstance(final String startParams) {
		CardPaySystemFragment cardPaySystemFragment = new CardPaySystemFragment();
		Bundle args = new Bundle();
		args.putString("extra_start_params", startParams);
		cardPaySystemFragment.setArguments(args);
		return cardPaySystemFragment;
	}

	/**
	 * Callable from any WebView callback. The work is posted to the UI thread, and the activity is
	 * checked again there because it may be gone by then.
	 */
	public void finishFragmentActivity() {
		if (this.getActivity() == null) {
			return;
		}
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (CardPaySystemFragment.this.getActivity() != null && !CardPaySystemFragment.this.pageFinished) {
						CardPaySystemFragment.this.pageFinished = true;
						Navigator.Companion.finish();
					}
				} catch (Exception ex) {
					// Ошибки при закрытии экрана игнорируются
				}
			}
		});
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getArguments() != null &&
				this.getArguments().containsKey("extra_start_params")) {
			this.paymentUrl = this.getArguments().getString("extra_start_params");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.fragment_commit_pay_system, container, false);
		WebView webView = (WebView) result.findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);

		// Confirms each JavaScript alert at once without showing it, so page scripts waiting on
		// alert() continue.
		WebChromeClient chromClient = new WebChromeClient() {
			@Override
			public boolean onJsAlert(
					final WebView view,
					final String url,
					final String message,
					final JsResult result) {
				result.confirm();
				return true;
			}
		};

		webView.setWebViewClient(new PaySystemWebViewClient());
		webView.setWebChromeClient(chromClient);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.loadUrl(this.paymentUrl);

		return result;
	}

	/**
	 * Класс для обработки webview событий. Используется для обработки завершения загрузки страницы, либо перехода по ссылке raltenor-mobile://
	 *
	 */
	private final class PaySystemWebViewClient extends WebViewClient {

		/**
		 * Флаг возникновения ошибки загрузки страницы.
		 */
		private Boolean errorOccurred = Boolean.FALSE;

		@Override
		public void onPageFinished(final WebView view, final String url) {
			// After a main-frame error has hidden the WebView, finishing the page closes the flow
			// instead of leaving an empty screen.
			if (this.errorOccurred) {
				CardPaySystemFragment.this.finishFragmentActivity();
			} else {
				super.onPageFinished(view, url);
			}
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			if (!TextUtils.isEmpty(url) && url.startsWith("raltenor-mobile://")) {
				CardPaySystemFragment.this.finishFragmentActivity();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
			// Errors in sub-resources are ignored; only a failed main page counts.
			if (!request.isForMainFrame()) {
				return;
			}
			view.setVisibility(View.GONE);
			this.errorOccurred = Boolean.TRUE;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// The default result is returned either way, so the WebView still tries the load.
			// onPageStarted may then finish again for the same URL, which pageFinished turns into
			// a no-op.
			if (!TextUtils.isEmpty(url) && url.startsWith("raltenor-mobile://")) {
				CardPaySystemFragment.this.finishFragmentActivity();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
