/*
 * Adds a rating prompt to activities: it logs the dialog being shown, then logs confirm or cancel
 * and, on confirm, tries to open the app's Play Store page, showing a toast if that fails.
 */
package com.miretix.app.base;

import com.miretix.app.com.reside.MarketHelper;
import com.miretix.reader.R;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseRateLeadActivity extends BaseActivity {
    public BaseRateLeadActivity(int layoutId) {
        super(layoutId);
    }

    public final void showRateDialog() {
        // Logged before the dialog is built, so every call counts as a show even if the dialog
        // never appears.
        trackEvent("rate_lead_dialog_show", new Pair[0]);
        String string = getString(R.string.rate_lead_detail);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.rate_lead_detail)");
        // Title resource 0 with the message passed as a string; the listener receives true for the
        // rate button and false for the decline button.
        showDialog(0, string, R.string.reside_rate, R.string.rate_no_thank, new Function1() {
            @Override
            public Object invoke(Object result) {
                handleChoice(((Boolean) result).booleanValue());
                return Unit.INSTANCE;
            }

            private final void handleChoice(boolean isConfirm) {
                if (isConfirm) {
                    BaseRateLeadActivity.this
                            .trackEvent("rate_lead_dialog_confirm", new Pair[0]);
                    // Returns false when the store page could not be opened, the only case that
                    // shows the failure toast.
                    boolean isSuccess = MarketHelper.openGooglePlay(
                            BaseRateLeadActivity.this, "com.miretix.reader");
                    if (!isSuccess) {
                        BaseRateLeadActivity.this.showToast(R.string.rate_open_gp_fail);
                    }
                } else {
                    BaseRateLeadActivity.this.trackEvent("rate_lead_dialog_cancel", new Pair[0]);
                }
            }
        });
    }

    /**
     * When translucent, the bars get transparent first and dark second. Otherwise they get the
     * same translucent dark colour for both.
     */
    public final void setStatusBarTranslucent(boolean isTranslucent) {
        if (isTranslucent) {
            setBarColorResources(R.color.color_transparent, R.color.color_dark);
        } else {
            setBarColorResources(R.color.transparent_dark, R.color.transparent_dark);
        }

    }


}
