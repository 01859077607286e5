/*
 * Shows a list of PDF file names. Each row is inflated from the layout resource given to the
 * constructor, with its text set from the list and a fixed preview icon, and recycled rows are
 * reused.
 */
package com.valneza.telecaller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneza.telecaller.R;

import java.util.List;

public class PdfListAdapter extends ArrayAdapter<String> {
    private final Context mContext;
    private final int mResource;
    private final List<String> mPdfNames;

    public PdfListAdapter(Context context, int resource, List<String> pdfNames) {
        super(context, resource, pdfNames);
        this.mContext = context;
        this.mResource = resource;
        this.mPdfNames = pdfNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled one; the layout must contain
        // pdf_filename and preview_pdf.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        }

        TextView pdfNameTextView = convertView.findViewById(R.id.pdf_filename);
        ImageView pdfPreviewImageView = convertView.findViewById(R.id.preview_pdf);
        pdfNameTextView.setText(mPdfNames.get(position));
        pdfPreviewImageView.setImageResource(R.drawable.preview_pdf);
        return convertView;
    }
}
