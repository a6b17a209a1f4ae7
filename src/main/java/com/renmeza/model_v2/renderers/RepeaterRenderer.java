/*
 * Builds a repeater control whose rows come from a document's stored repeater value, flattening
 * nested repeater groups into one list of leaf rows. renderRepeater sets up the shared
 * RepeaterAdapter and its click listener, then creates the DynamicRepeater. It looks up the stored
 * value under the key the subclass returns and hands it to renderRepeaterNested, which walks the
 * rows depth first and adds only leaf rows to the adapter. Tapping a row opens a dialog with that
 * row's title, comment and picture.
 */
package com.renmeza.model_v2.renderers;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalrorel.www.MoDel.Entities.DocumentDataSet2Item;
import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.jalrorel.www.MoDel.Entities.RepeaterConfiguration;
import com.jalrorel.www.MoDel.Entities.RepeaterFieldValue2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.common.EntityCache;
import com.renmeza.model_v2.controls.dialogs.PictureCommentViewDialogFragment;
import com.renmeza.model_v2.controls.dynamic.DynamicRepeater;
import com.renmeza.model_v2.controls.dynamic.IDynamicControl;
import com.renmeza.model_v2.controls.dynamic.RepeaterAdapter;
import com.renmeza.model_v2.controls.dynamic.RepeaterControlsContext;

public abstract class RepeaterRenderer {

    private static final String COMMENTS = "Comments";
    private static final String DESCRIPTION = "Description";
    private static final String PICTURE = "Picture";
    private final FormControl2 mFormControl;
    private final Context mContext;
    private final EditingContext mEditingContext;
    /**
     * Created once in the constructor and shared by the click listener, the repeater view and the
     * nested rendering, so the rows added during rendering are the ones the listener later reads.
     */
    private final RepeaterAdapter mAdapter;

    public RepeaterRenderer(FormControl2 formControl, Context context, EditingContext editingContext) {
        mFormControl = formControl;
        mContext = context;
        mEditingContext = editingContext;
        mAdapter = new RepeaterAdapter(mContext, 0);
    }

    public abstract String getControlKey(IDynamicControl dynamicControl);

    public IDynamicControl renderRepeater() {

        // The configuration must be a RepeaterConfiguration or the cast throws ClassCastException.
        // Its template id selects the cached form that is passed to the repeater.
        long readOnlyTemplateId = ((RepeaterConfiguration) mFormControl.getConfiguration()).getReadOnlyTemplateId();

        Form2 readOnlyForm = EntityCache.getInstance().getForm(readOnlyTemplateId);

        mAdapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold its Integer row position, which indexes the
                // adapter item. The context must be an Activity, or the cast to get the fragment
                // manager throws.
                int position = (int) v.getTag();
                RepeaterControlsContext item = (RepeaterControlsContext) mAdapter.getItem(position);
                PictureCommentViewDialogFragment dialogFragment = PictureCommentViewDialogFragment.newInstance(item.getTitle(), item.getComment(), item.getDamagePhotoGuid(), item.getEditingContext().getVehicleId());
                dialogFragment.show(((Activity)mContext).getFragmentManager(), "DamagePictureDialog");
            }
        });

        DynamicRepeater repeater = new DynamicRepeater(mContext, mFormControl, readOnlyForm, mAdapter);

        String controlKey = getControlKey(repeater);

        // The key comes from the subclass, so the value is found only if that key matches the data
        // set's key for this control. A missing value returns the repeater with no rows.
        RepeaterFieldValue2 repeaterInputValue = (RepeaterFieldValue2) mEditingContext.getDocument().getDataSet().get(controlKey);
        if (repeaterInputValue == null) {
            return repeater;
        }
        renderRepeaterNested(repeaterInputValue, null);

        // Rows were added straight to the adapter during the recursive walk, so the adapter is
        // told to refresh once afterwards.
        mAdapter.notifyDataSetChanged();

        return repeater;
    }

    /**
     * Each row of the two-dimensional value becomes a RepeaterControlsContext: a root one built
     * from the editing context, or a child one built from parent. Description, Comments and
     * Picture entries fill its title, comment and photo guid. Any other entry holding a non-empty
     * repeater value is rendered recursively, with this row's context as parent. A row is added
     * only if none of its entries held such a group, so leaves appear in depth-first order. For
     * example, a row with one nested group of two rows adds two items, not three.
     */
    private void renderRepeaterNested(RepeaterFieldValue2 repeaterInputValue, RepeaterControlsContext parent) {
        DocumentDataSet2Item[][] array = repeaterInputValue.getValue();
        int length = array.length;
        RepeaterControlsContext repeaterFormControlsContext = parent;
        for (int ii = 0; ii < length; ii++) {
            DocumentDataSet2Item[] item = array[ii];
            if (parent == null) {
                repeaterFormControlsContext = new RepeaterControlsContext(mEditingContext);
            } else {
                repeaterFormControlsContext = new RepeaterControlsContext(parent);
            }
            boolean nestedGroupsFound = false;
            for (DocumentDataSet2Item nestedControl : item) {
                String key = nestedControl.getKey();
                if (DESCRIPTION.equals(key)) {
                    String title = ((StringFieldValue2) nestedControl.getValue())
                            .getValue();
                    if (title != null) { // title is optional
                        // Dots become separators, for example "Front.Left.Door" is shown as "Front
                        // > Left > Door".
                        title = title.replace(".", " > ");
                    }
                    repeaterFormControlsContext.setTitle(title);
                } else if (COMMENTS.equals(key)) {
                    repeaterFormControlsContext.setComment(((StringFieldValue2) nestedControl.getValue()).getValue());
                } else if (PICTURE.equals(key)) {
                    repeaterFormControlsContext.setDamagePhotoGuid(((PictureFieldValue2) nestedControl.getValue()).getGuid());
                } else if (nestedControl.getValue() instanceof RepeaterFieldValue2 && ((RepeaterFieldValue2) nestedControl.getValue()).getValue().length > 0) {
                    nestedGroupsFound = true;
                    renderRepeaterNested((RepeaterFieldValue2) nestedControl.getValue(), repeaterFormControlsContext);
                }
            }
            if (!nestedGroupsFound) {
                mAdapter.add(repeaterFormControlsContext);
            }
        }
    }
}
