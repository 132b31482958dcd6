/*
 * Shows the privacy policy: onCreate sets the layout, then showPrivacy sets the title, hides the
 * title action and fills the text view with HTML read from a locale-specific asset.
 */
package bravevex.lonicera.activity.setting;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import bravevex.lonicera.activity.TitleActivity;
import bravevex.lonicera.globe.R;
import bravevex.lonicera.util.DefaultCurrency;

/**
 * 隐私条款页
 *
 */
public class PrivacyActivity extends TitleActivity {

    private TextView privacyView;

    private void showPrivacy() {
        setTitle(R.string.setting_about_privacy);

        showTitleAction(false);

        privacyView = findViewById(R.id.privacy_tv);
        try {
            // IOException is rethrown as InternalError, an unchecked error that ends the page
            // instead of showing empty text.
            privacyView.setText(Html.fromHtml(readPrivacyText()));
        } catch (IOException e) {
            throw new InternalError("Read privacy text error:" + e.getMessage());
        }
    }

    private String readPrivacyText() throws IOException {
        InputStream is;
        // Chinese locales read privacy.txt; every other locale reads privacy_en.txt.
        if (DefaultCurrency.isChineseLocale(getApplicationContext())) {
            is = getAssets().open("privacy.txt");
        } else {
            is = getAssets().open("privacy_en.txt");
        }
        BufferedReader read = new BufferedReader(new InputStreamReader(is, "utf-8"));
        String line;
        StringBuilder sb = new StringBuilder();
        // readLine strips line endings and nothing is added between lines, so any visible breaks
        // must come from HTML tags in the file.
        while ((line = read.readLine()) != null) {
            sb.append(line);
        }
        read.close();
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_privacy);

        // Must run after setContentView, because showPrivacy looks up privacy_tv in that layout.
        showPrivacy();
    }
}
