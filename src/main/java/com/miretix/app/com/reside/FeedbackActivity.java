/*
 * Wires the send button so that it passes the trimmed feedback text to EmailSender together with
 * this activity.
 */
package com.miretix.app.com.reside;

import android.widget.EditText;

import com.miretix.app.base.BaseActivity;
import com.miretix.app.com.utils.EmailSender;
import com.miretix.reader.R;

/**
 * Feedback screen from the side menu: the typed text goes out by e-mail through EmailSender.
 */
public final class FeedbackActivity extends BaseActivity {

    public FeedbackActivity() {
        super(R.layout.activity_feedback);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btnSend).setOnClickListener(v -> {
            // The text is read when the button is clicked, not at setup, so the latest input is
            // sent; empty text is passed on as it is.
            String text = ((EditText) findViewById(R.id.feedbackText)).getText().toString().trim();
            EmailSender.INSTANCE.sendFeedback(this, text);
        });
    }
}
