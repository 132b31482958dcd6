package bravevex.lonicera.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bravevex.lonicera.globe.R;

/**
 * 带标题栏的Activity：返回、标题与右侧的操作
 */
public class TitleActivity extends BaseActivity {
    private TextView titleView;
    private ViewGroup actionsView;

    /**
     * Puts the layout below the title bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.title_activity);
        titleView = findViewById(R.id.title_tv);
        actionsView = findViewById(R.id.title_actions);
        titleView.setText(getTitle());
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.title_content), true);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * @param showLabel whether the title shows the page's label until setTitleText; else it
     *                  stays empty
     */
    public void initTitle(boolean showLabel) {
        if (!showLabel) {
            setTitle("");
        }
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setTitleClickable(boolean clickable) {
        titleView.setClickable(clickable);
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Adds a text button at the right of the title bar.
     */
    public TextView addTextAction(String text, View.OnClickListener listener) {
        TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.title_text_action, actionsView, false);
        view.setText(text);
        view.setOnClickListener(listener);
        actionsView.addView(view);
        return view;
    }

    /**
     * Adds an icon button at the right of the title bar.
     *
     * @param tintColor   0 keeps the icon's own colours
     * @param listener    may be null and set later on the returned view
     * @param description read out for the icon
     */
    public ImageView addIconAction(int iconResId, int tintColor, View.OnClickListener listener, String description) {
        ImageView view = new ImageView(this);
        view.setImageResource(iconResId);
        if (tintColor != 0) {
            view.setColorFilter(tintColor);
        }
        view.setContentDescription(description);
        view.setOnClickListener(listener);
        actionsView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Shows or hides the back button at the left of the title bar.
     */
    public void setHomeEnabled(boolean enabled) {
        findViewById(R.id.title_back).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the actions at the right of the title bar.
     */
    public void showTitleAction(boolean show) {
        actionsView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
