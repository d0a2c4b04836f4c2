/*
 * Shows the app's version name, read from the package manager for this app's own package and
 * formatted into the about_version string.
 */
package cn.selnorex.l11.activity.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import cn.selnorex.l11.R;
import cn.selnorex.l11.activity.base.BaseActivity;

/**
 * Shows the app's name (from the layout) and its version name.
 */
public class AboutUsActivity extends BaseActivity {

    @BindView(R.id.tv_about_version)
    TextView tvAboutVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle(getString(R.string.about_us));
        // If the lookup throws, the label keeps whatever text the layout gave it.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvAboutVersion.setText(getString(R.string.about_version, packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
