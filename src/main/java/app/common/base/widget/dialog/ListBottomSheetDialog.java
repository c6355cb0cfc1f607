/*
 * Presents a list of strings as rows in a bottom sheet and reports a tapped row to a
 * caller-supplied callback, passing the dialog, the row index and the row text. The constructor
 * builds a vertically laid out RecyclerView over an ItemAdapter and sets it as the content view,
 * so BottomSheetDialog animates it. The adapter and the view holder are inner classes, which lets
 * each holder reach the dialog's listener and the dialog instance itself.
 */
package app.common.base.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ListBottomSheetDialog extends BottomSheetDialog {

    private final ItemAdapter adapter;
    private final Function3<BottomSheetDialog, Integer, String, Unit> listener;

    public ListBottomSheetDialog(@NonNull Context context, @NonNull List<String> data,
                                 @NonNull Function3<? super BottomSheetDialog, ? super Integer, ? super String, Unit> listener) {
        super(context);

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(listener, "listener");
        // The wildcard-typed callback is stored under the exact parameter types. invoke is only
        // ever called with this dialog, an Integer position and a String.
        this.listener = (Function3<BottomSheetDialog, Integer, String, Unit>) listener;

        this.adapter = new ItemAdapter(context, data);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        // With full width and wrap-content height, the window, whose height is also wrap-content,
        // sizes itself to the rows.
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This goes through the BottomSheetDialog override, which records the RecyclerView as the
        // target of the slide animations.
        setContentView(recyclerView);
    }

    public final class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private final Context context;
        private final List<String> items;

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");

            // The adapter reads the list it was given on each bind, and getItemCount uses the same
            // list, so an empty list shows an empty sheet.
            String data = this.items.get(position);
            holder.bind(data, position);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.lib_layout_list_bottom_sheet_item, parent, false);
            Intrinsics.checkNotNullExpressionValue(inflate, "LayoutInflater.from(cont\u2026                   false)");
            return new ItemViewHolder(inflate);
        }

        public ItemAdapter(@NonNull Context context, @NonNull List<String> items) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(items, "list");

            this.context = context;
            this.items = items;
        }
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        public final void bind(@NonNull String data, int position) {
            Intrinsics.checkNotNullParameter(data, "data");

            View findViewById = itemView.findViewById(R.id.text);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById<TextView>(R.id.text)");
            ((TextView) findViewById).setText(data);

            // The click listener is replaced on every bind, so a recycled row view reports the
            // position and text of the item it now shows. This class does not close the sheet; the
            // callback receives the dialog so it can do that.
            itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    listener.invoke(ListBottomSheetDialog.this, position, data);
                }
            });
        }

        public ItemViewHolder(@NonNull View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
    }
}
