/*
 * Shows the terms of use: onCreate sets the layout, then showTerms sets the title, hides the title
 * action and renders HTML read from a locale-specific asset into use_terms_tv.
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
 * 使用条款页
 *
 */
public class UseTermsActivity extends TitleActivity {

    private TextView termsView;

    private void showTerms() {
        setTitle(R.string.setting_about_service_terms);

        showTitleAction(false);

        termsView = findViewById(R.id.use_terms_tv);
        try {
            // A read failure is rethrown as InternalError, which is unchecked and ends the page
            // instead of leaving the view blank.
            termsView.setText(Html.fromHtml(readTermsText()));
        } catch (IOException e) {
            throw new InternalError("Read use terms text error:" + e.getMessage());
        }
    }

    private String readTermsText() throws IOException {
        InputStream is;
        // Chinese locales read use_terms.txt; every other locale reads use_terms_en.txt.
        if (DefaultCurrency.isChineseLocale(getApplicationContext())) {
            is = getAssets().open("use_terms.txt");
        } else {
            is = getAssets().open("use_terms_en.txt");
        }
        BufferedReader read = new BufferedReader(new InputStreamReader(is, "utf-8"));
        String line;
        StringBuilder sb = new StringBuilder();
        // Line endings are dropped and nothing is put between lines, so any layout in the text
        // comes only from HTML markup in the asset.
        while ((line = read.readLine()) != null) {
            sb.append(line);
        }
        read.close();
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_use_terms);

        // Called after setContentView, because use_terms_tv exists only in that layout.
        showTerms();
    }
}
