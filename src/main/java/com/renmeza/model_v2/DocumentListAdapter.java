/*
 * Renders a list of documents, each row with a title, a status and a button, and sends taps on
 * enabled rows to one shared View.OnClickListener. The listener tells rows apart by tag: the
 * button carries the item id, and so does the title TextView that the title's clickable span
 * passes in. Disabled rows are greyed out and have no click path to the listener.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class DocumentListAdapter extends ArrayAdapter<DocumentListItem> {

    private Context mContext;
    private View.OnClickListener mDocumentClickListener;

    public DocumentListAdapter(Context context, int textViewResourceId,
                               List<DocumentListItem> objects, View.OnClickListener onClickListener) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mDocumentClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.listitem_documents_new, parent, false);
        }

        DocumentListItem item = getItem(position);

        // A new span is built on every bind. It calls the shared listener with the title TextView,
        // whose tag holds the item id.
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TextView textView = (TextView) widget;
                textView.setLinkTextColor(Color.RED);
                // Give user some visual feedback as to what was clicked on
                if (mDocumentClickListener != null)
                    mDocumentClickListener.onClick(widget);

                textView.setLinkTextColor(Color.BLUE);
            }
        };

        ImageButton iB = (ImageButton) v.findViewById(R.id.documentButton);
        TextView nameTextView = (TextView) v.findViewById(R.id.documentTitleTV);
        TextView statusTextView = (TextView) v.findViewById(R.id.documentStatusTV);

        // LinkMovementMethod is what delivers touches on the title to its ClickableSpan.
        nameTextView.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString titleSL = new SpannableString(item.getTitle());

        if (item.getIsEnabled()) {
            nameTextView.setLinkTextColor(Color.BLUE);
            iB.clearColorFilter();
            nameTextView.setTextColor(getContext().getResources().getColor(R.color.doc_name_enabled));
            statusTextView.setTextColor(getContext().getResources().getColor(R.color.doc_status_enabled));
            // The span covers the whole title, so a tap anywhere on the text reaches the listener.
            titleSL.setSpan(cs, 0, item.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            setClickListener(v, R.id.documentButton, item.getId());
        } else {
           // The listener and tag are cleared because a recycled view may come from an enabled
           // row. The title is then set without a span, so it cannot be clicked.
           iB.setColorFilter(Color.GRAY);
           iB.setOnClickListener(null);
           iB.setTag(null);
           nameTextView.setTextColor(Color.GRAY);
            statusTextView.setTextColor(Color.GRAY);
        }

        nameTextView.setText(titleSL);
        nameTextView.setTag(item.getId());
        statusTextView.setText(item.getStatus());

        // The row itself carries the whole item as its tag, while the button and title carry only
        // the id.
        v.setTag(item);
        return v;
    }

    /**
     * Stores the id as the button's tag, boxed as a Long, before attaching the shared listener, so
     * the listener can read which document was tapped.
     */
    private void setClickListener(View v, int rId, long id) {
        ImageButton iB = (ImageButton) v.findViewById(rId);
        iB.setTag(id);
        iB.setOnClickListener(mDocumentClickListener);
    }

}
