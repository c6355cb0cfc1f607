/*
 * Wraps the inflated text-selection popup layout and keeps its two arrow views plus its copy and
 * translate buttons. Companion.create inflates a new layout for each holder.
 */
package com.miretix.app.reader.read.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.miretix.reader.R;

public final class SelectionWindowHolder {
	private final View itemView;
	private final View arrowDownView;
	private final View arrowUpView;
	private final View copyView;
	private final View translateView;
	public static final SelectionWindowHolder.Companion companion = new SelectionWindowHolder.Companion();

	public final View getCopyView() {
		return this.copyView;
	}

	public final View getItemView() {
		return this.itemView;
	}

	/**
	 * The parameter decides which arrow shows: true shows the down arrow and false the up arrow,
	 * and exactly one of the two stays visible.
	 */
	public final void setArrowUp(boolean showDown) {
		if (showDown) {
			this.arrowUpView.setVisibility(View.GONE);
			this.arrowDownView.setVisibility(View.VISIBLE);
		} else {
			this.arrowDownView.setVisibility(View.GONE);
			this.arrowUpView.setVisibility(View.VISIBLE);
		}

	}

	public final View getTranslateView() {
		return this.translateView;
	}

	public SelectionWindowHolder(View itemView) {
		this.itemView = itemView;
		this.arrowUpView = this.itemView.findViewById(R.id.arrawUp);
		this.arrowDownView = this.itemView.findViewById(R.id.arrawDown);
		this.copyView = this.itemView.findViewById(R.id.btnCopy);
		this.translateView = this.itemView.findViewById(R.id.btnTranslate);
	}

	public static final class Companion {
		public final SelectionWindowHolder create(Context context) {
			// With no parent given, the root's layout attributes from the XML are not applied.
			View view = LayoutInflater.from(context).inflate(R.layout.layout_selection_window, null, false);
			return new SelectionWindowHolder(view);
		}

		private Companion() {
		}
	}
}
