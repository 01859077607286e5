package com.valneza.telecaller.quotation;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Click handler for the rich text field. It forwards the card, the list, the editor and the custom
 * view it holds, together with the clicked view, to the fragment's handler.
 */
class RichTextClickListener  implements View.OnClickListener {
    final BasicDetailsFragment bdf;
    final CardView finalCardView2;
    final RecyclerView  finalRecyclerView1;
    final RichEditor  finalRich_editor;
    final View finalCustomView;

    RichTextClickListener(BasicDetailsFragment basicDetailsFragment, CardView finalCardView2, RecyclerView finalRecyclerView1, RichEditor finalRichEditor, View finalCustomView) {
        this.bdf = basicDetailsFragment;
        this.finalCardView2 = finalCardView2;
        this.finalRecyclerView1 = finalRecyclerView1;
        this.finalRich_editor = finalRichEditor;
        this.finalCustomView = finalCustomView;
    }

    @Override
    public void onClick(View view) {
        bdf._lambda$createRichText$12$com_valneza_telecaller_quotation_BasicDetailsFragment(finalCardView2, finalRecyclerView1, finalRich_editor, finalCustomView, view);
    }
}
