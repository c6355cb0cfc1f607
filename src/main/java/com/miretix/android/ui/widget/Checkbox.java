/*
 * A clickable frame that inflates lib_layout_checkbox and shows a checked or unchecked image in
 * its image view. A click flips the checked state, updates the image through setCheck and then
 * calls the optional listener with the new state. Calling setCheck directly changes the state and
 * image without notifying the listener. Child lookups go through findCachedView.
 */
package com.miretix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;


import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class Checkbox extends FrameLayout {
    private boolean checked;
    private Function2<? super Checkbox, ? super Boolean, Unit> checkChangeListener;
    private HashMap viewCache;

    public Checkbox(Context context) {
        // Mask 6 sets bits 2 and 4, so the attribute set becomes null and defStyleAttr becomes 0.
        this(context, null, 0, 6, null);
    }

    public Checkbox(Context context, AttributeSet attributeSet) {
        // Mask 4 keeps the given attribute set and only defaults defStyleAttr to 0.
        this(context, attributeSet, 0, 4, null);
    }

    public Checkbox(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Caches findViewById results by id, so each id is searched once while it resolves to a view.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public final boolean getChecked() {
        return this.checked;
    }

    /**
     * Updates state and image only; the change listener is called from the click handler, not
     * here.
     */
    public final void setCheck(boolean checked) {
        this.checked = checked;
        if (this.checked) {
            ((ImageView) findCachedView(R.id.image)).setImageResource(R.drawable.lib_setting_checked);
        } else {
            ((ImageView) findCachedView(R.id.image)).setImageResource(R.drawable.lib_setting_uncheck);
        }
    }

    public final void setCheckChangeListener(Function2<? super Checkbox, ? super Boolean, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.checkChangeListener = listener;
    }

    public Checkbox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        View.inflate(context, R.layout.lib_layout_checkbox, this);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The new state is computed before setCheck, so the listener receives the value
                // the image now shows.
                boolean newChecked = !Checkbox.this.getChecked();
                Checkbox.this.setCheck(newChecked);
                Function2<? super Checkbox, ? super Boolean, Unit> listener = Checkbox.this.checkChangeListener;
                if (listener != null) {
                    listener.invoke(Checkbox.this, newChecked);
                }
            }
        });
    }
}
