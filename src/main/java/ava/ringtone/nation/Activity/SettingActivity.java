/*
 * Builds the settings screen: a toolbar whose back arrow finishes the activity, a version line,
 * and three rows that hand off to AppHelper's share and KakaoTalk actions or open the configured
 * more-apps address.
 */
package ava.ringtone.nation.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.R;

/**
 * Settings: the app version, share app, KakaoTalk and more apps.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.setting_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // One AppHelper bound to this activity serves both the share row and the KakaoTalk row.
        AppHelper helper = new AppHelper(this);
        try {
            // The version comes from the installed package; if the lookup fails, the error is
            // logged and the version view keeps its layout text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.setting_version)).setText(getString(R.string.shell_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            AppHelper.logError("version", e);
        }
        findViewById(R.id.setting_share).setOnClickListener(v -> helper.share());
        findViewById(R.id.setting_kakao).setOnClickListener(v -> helper.openKakao());
        // moreAppsUrl is read when the row is tapped, so it reflects whatever app config has been
        // applied by then.
        findViewById(R.id.setting_more_apps).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.moreAppsUrl))));
    }
}
