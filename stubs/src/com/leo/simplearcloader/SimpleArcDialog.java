package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the SimpleArcLoader library (not served here): a dialog with a spinning
 * ProgressBar beside the configured text.
 */
public class SimpleArcDialog extends Dialog {

    public SimpleArcDialog(Context context) {
        super(context);
    }

    /**
     * Builds a plain ProgressBar beside the text here instead of the library's arc animation.
     */
    public void setConfiguration(ArcConfiguration configuration) {
        LinearLayout content = new LinearLayout(getContext());
        content.setPadding(32, 32, 32, 32);
        content.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText(configuration.getText());
        text.setPadding(32, 0, 0, 0);
        content.addView(text);
        setContentView(content);
    }
}
