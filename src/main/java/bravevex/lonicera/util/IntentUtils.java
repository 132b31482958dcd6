package bravevex.lonicera.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bravevex.lonicera.globe.R;

/**
 * 打开应用商店、分享与发邮件的 Intent
 */
public class IntentUtils {

    /**
     * Opens the app's page in the app store.
     */
    public static void rateApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * Lets the user pick an app to share a line about this app with.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.setting_share_text, "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.setting_share)));
    }

    /**
     * Opens a new mail to the address with the subject and body filled in.
     */
    public static void sendEmail(Context context, String email, String subject, String body) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body));
    }
}
