/*
 * Click handler that forwards a card, a RecyclerView, a RichEditor and the view_color view, all
 * fixed when the listener is built, together with the clicked view to the fragment's
 * onTextColorClick. One instance can serve several views, since the clicked view is passed on each
 * call.
 */
package com.valneza.telecaller.quotation;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.richeditor.RichEditor;

class RichTextClickListener  implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final CardView cardView;
    final RecyclerView  recyclerView;
    final RichEditor  editor;
    final View view_color;

    RichTextClickListener(BasicDetailsFragment basicDetailsFragment, CardView cardView, RecyclerView recyclerView, RichEditor editor, View view_color) {
        this.bdf = basicDetailsFragment;
        this.cardView = cardView;
        this.recyclerView = recyclerView;
        this.editor = editor;
        this.view_color = view_color;
    }

    @Override
    public void onClick(View view) {
        bdf.onTextColorClick(cardView, recyclerView, editor, view_color, view);
    }
}
