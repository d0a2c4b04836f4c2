package cn.selnorex.l11.activity.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;
import cn.selnorex.netlib.config.NetConfig;

/**
 * Shows the FAQ page the server holds. AdvancedActivity opens it only when the phone is online.
 */
public class FaqActivity extends BaseActivity {

    @BindView(R.id.wv_faq)
    WebView wvFaq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setTitle(getString(R.string.faq));
        // Links on the page open inside the same view.
        wvFaq.setWebViewClient(new WebViewClient());
        wvFaq.loadUrl(NetConfig.getServerUrl() + "faq.html");
    }
}
