/*
 * Turns a collection of form control definitions into dynamic controls by handing each one to a
 * FormControlPresenter. Subclasses supply scrolling and control-key lookup, which the presenter
 * reaches through the anonymous subclass built in render. The editing context decides whether each
 * rendered control is also converted to read-only.
 */
package com.renmeza.model_v2.renderers;

import android.content.Context;

import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.controls.dynamic.IDynamicControl;
import com.renmeza.model_v2.presenters.FormControlPresenter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ControlSequenceRenderer {

    private final Context mContext;
    private final EditingContext mEditingContext;

    public ControlSequenceRenderer(Context context, EditingContext editingContext) {
        mContext = context;
        mEditingContext = editingContext;
    }

    public abstract void scrollTo(int position, int offset);

    public abstract String getControlKey(IDynamicControl control);

    public ArrayList<IDynamicControl> render(Collection<FormControl2> controls) {
        ArrayList<IDynamicControl> render = new ArrayList<>();
        // A fresh presenter per call forwards scrollTo and getControlKey back to this renderer's
        // abstract methods, so every control rendered here uses the subclass's scrolling and key
        // lookup.
        FormControlPresenter formControlPresenter = new FormControlPresenter(mContext, mEditingContext) {

            @Override
            public void scrollTo(int position, int offset) {
                ControlSequenceRenderer.this.scrollTo(position, offset);
            }

            @Override
            public String getControlKey(IDynamicControl control) {
                return ControlSequenceRenderer.this.getControlKey(control);
            }
        };
        // Output keeps input order. Controls whose final result is null are skipped, so the list
        // can be shorter than the input, and empty input gives an empty list.
        for (FormControl2 formControl : controls) {
            IDynamicControl dynamicControl = formControlPresenter.renderControl(formControl);
            if (mEditingContext.isReadOnly()) {
                dynamicControl = formControlPresenter.makeReadOnly(dynamicControl);
            }
            if (dynamicControl != null) {
                render.add(dynamicControl);
            }
        }
        return render;
    }
}
