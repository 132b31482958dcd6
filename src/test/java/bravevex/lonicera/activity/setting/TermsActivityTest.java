/*
 * Opens each terms page in a fresh activity and checks how its text begins under the default
 * locale and under the zh-rCN qualifier, which selects the Chinese resources.
 */
package bravevex.lonicera.activity.setting;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bravevex.lonicera.globe.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    /**
     * Each helper builds and sets up its own activity, so every text read costs one page launch.
     */
    private static String text(Class<? extends Activity> type, int viewId) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private static String title(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        return ((TextView) activity.findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void termsPagesShowEnglishByDefault() {
        assertTrue(text(PrivacyActivity.class, R.id.privacy_tv).startsWith("Privacy policy"));
        assertTrue(text(UseTermsActivity.class, R.id.use_terms_tv).startsWith("Terms of use"));
        assertTrue(text(VipTermsActivity.class, R.id.content_tv).startsWith("VIP terms"));
        // The VIP terms page also sets its title bar text, read from R.id.title_tv.
        assertEquals("VIP terms", title(VipTermsActivity.class));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void termsPagesShowChineseUnderChineseLocale() {
        assertTrue(text(PrivacyActivity.class, R.id.privacy_tv).startsWith("隐私政策"));
        assertTrue(text(UseTermsActivity.class, R.id.use_terms_tv).startsWith("使用条款"));
        assertTrue(text(VipTermsActivity.class, R.id.content_tv).startsWith("会员服务条款"));
    }
}
