/*
 * Builds an email intent and passes it to the system chooser. sendFeedback adds a subject made
 * from the app name plus " - User Feedback". sendEmail sets the single recipient from the
 * about_email string resource. Both end in sendEmailToAddresses, which builds and starts the
 * intent. The class keeps no state and is reached through INSTANCE.
 */
package com.miretix.app.com.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miretix.reader.R;

import kotlin.jvm.internal.Intrinsics;

public final class EmailSender {
    public static final EmailSender INSTANCE;

    public final void sendFeedback(Context context, String content) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(content, "content");
        this.sendEmail(context, context.getString(R.string.app_name) + " - User Feedback", content);
    }

    public final void sendEmail(Context context, String subject, String content) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(subject, "subject");
        Intrinsics.checkParameterIsNotNull(content, "content");
        String aboutEmail = context.getString(R.string.about_email);
        Intrinsics.checkExpressionValueIsNotNull(aboutEmail, "context.getString(R.string.about_email)");
        String[] toAddress;
        (toAddress = new String[1])[0] = aboutEmail;
        this.sendEmailToAddresses(context, toAddress, subject, content);
    }

    public final void sendEmailToAddresses(Context context, String[] addresses, String subject, String content) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(addresses, "addresses");
        Intrinsics.checkParameterIsNotNull(subject, "subject");
        Intrinsics.checkParameterIsNotNull(content, "content");
        Intent intent;
        (intent = new Intent("android.intent.action.SENDTO")).setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", addresses);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        // An empty body adds no TEXT extra, so the mail app opens with no prefilled text.
        if (content.length() > 0) {
            intent.putExtra("android.intent.extra.TEXT", content);
        }

        // When no app can handle the intent, the method returns quietly without opening the
        // chooser.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, "Send Email..."));
        }
    }

    private EmailSender() {}

    static {
        EmailSender sender = new EmailSender();
        INSTANCE = sender;
    }
}
