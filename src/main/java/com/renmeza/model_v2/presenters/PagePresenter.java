/*
 * Lays out one page of form sections inside a given container and hands all value work to one
 * child presenter per rendered section. show builds the view tree and the child presenters while
 * mPresenters is null, then shows every child. hide hides the children, detaches the views it
 * added and clears both lists, so the next show rebuilds from scratch. With several sections, a
 * first section marked Header and a last section marked Footer go above and below a horizontal row
 * of the remaining sections, which are separated by dividers. Validation, loading and saving fan
 * out over the children in the order they were created.
 */
package com.renmeza.model_v2.presenters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormControlType;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.jalrorel.www.MoDel.Entities.FormSectionHFEnum;
import com.jalrorel.www.MoDel.Entities.FormSectionType;
import com.jalrorel.www.MoDel.Entities.Tabs;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.GoogleAnalytics.AnalyticEvents;
import com.renmeza.model_v2.MainApplication;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.events.EventResultHandlers;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked"})
public class PagePresenter implements IFormSectionPresenter {
    // Pixel size of 16dp for this context, computed once and reused for the section margins and
    // the divider margins.
    private final int dp16;
    private Context mContext;

    // Every view this presenter attached, kept so hide can detach them; recreated at the start of
    // each show.
    private List<View> mAddedViews;
    private ViewGroup mContainer;
    // Child presenters in creation order: the header first, then the footer when there is one,
    // then the body sections. It is null before the first show and after hide, and that null is
    // what makes show rebuild.
    private List<IFormSectionPresenter> mPresenters;
    private List<FormSection2> mSections;
    private EditingContext mEditingContext;
    // Set by show and cleared by hide; views are detached only after a show has run.
    private boolean mIsShown;

    public PagePresenter(ViewGroup anchor, List<FormSection2> sections, Context context, EditingContext editingContext) {
        mContext = context;
        mContainer = anchor;
        mSections = sections;
        mEditingContext = editingContext;
        dp16 = Utils.getPixelsFromDip(mContext, 16.0f);
    }

    private IFormSectionPresenter createPresenter(ViewGroup anchor, EditingContext context, FormSection2 section) {
        // FlatCarPresenter is chosen only when the section has exactly one control and that
        // control is FlatCar. A section with two controls that starts with FlatCar gets the
        // generic presenter.
        if (section.getControls().size() == 1 && section.getControls().iterator().next().getType() == FormControlType.FlatCar) {
            return new FlatCarPresenter(anchor, section, mContext, context);
        } else {
            return new GenericFormSectionPresenter(anchor, section, mContext, context);
        }
    }

    // Returns true for a section with no controls, because only a first control of type WebView
    // turns the outer scroll view off.
    private boolean shouldAddScrollView(FormSection2 section) {
        // sections starting with a web view get no extra scroll view
        return section.getControls().size() < 1 || section.getControls().iterator().next().getType() != FormControlType.WebView;
    }

    @Override
    public void show() {
        mAddedViews = new ArrayList<View>();

        // Views and child presenters are built only while mPresenters is null. A second show
        // without a hide in between reuses the existing children and only calls show on them
        // again.
        if (mPresenters == null) {
            mPresenters = new ArrayList<IFormSectionPresenter>();

            // Expects at least one section, since get(0) on an empty list throws. The first
            // section decides scrolling and header placement, and it feeds the section-level
            // getters below.
            FormSection2 sec1 = mSections.get(0);

            ViewGroup sectionAnchor;
            // Builds an outer ScrollView that fills the container, with a full-width LinearLayout
            // inside it. Sections then attach to the inner layout, and both views go into
            // mAddedViews for hide.
            if (shouldAddScrollView(sec1)) {
                ScrollView containerScrollView = new ScrollView(mContext);
                ViewGroup.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mContainer.addView(containerScrollView, scrollParams);
                mAddedViews.add(containerScrollView);

                LinearLayout containerLayout = new LinearLayout(mContext);
                ViewGroup.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                containerScrollView.addView(containerLayout, containerParams);
                mAddedViews.add(containerLayout);

                sectionAnchor = containerLayout;
            } else {
                sectionAnchor = mContainer;
            }

            if (mSections.size() > 1) {

                FormSection2 last = mSections.get(mSections.size() - 1);

                boolean sec1Header = sec1.getHeaderFooter() == FormSectionHFEnum.Header;
                boolean lastFooter = last.getHeaderFooter() == FormSectionHFEnum.Footer;
                // The header/footer frame is built only when the first section is a Header or the
                // last is a Footer. Otherwise every section goes straight into sectionAnchor.
                if (sec1Header || lastFooter) {

                    // main linear layout
                    LinearLayout linearLayout = new LinearLayout(mContext);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    sectionAnchor.addView(linearLayout, layoutParams);
                    mAddedViews.add(linearLayout);

                    if (sec1Header) {
                        // header
                        LinearLayout linearLayoutHeader = new LinearLayout(mContext);
                        linearLayoutHeader.setOrientation(LinearLayout.VERTICAL);

                        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        IFormSectionPresenter headerPresenter = createPresenter(linearLayoutHeader, mEditingContext, sec1);
                        // Added before any body presenter, so it becomes index 0 and decides
                        // getShouldSkip and getEmbeddedForm.
                        mPresenters.add(headerPresenter);

                        linearLayoutHeader.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                        linearLayout.addView(linearLayoutHeader, layoutParams);
                    }


                    // body holding the regular sections side by side
                    LinearLayout linearLayoutBody = new LinearLayout(mContext);
                    // From here on, body sections attach to this horizontal row instead of the
                    // outer anchor. Only the outer vertical layout is tracked in mAddedViews; the
                    // header, body and footer are its children.
                    sectionAnchor = linearLayoutBody;
                    linearLayoutBody.setOrientation(LinearLayout.HORIZONTAL);
                    ViewGroup.LayoutParams paramsLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayout.addView(linearLayoutBody, paramsLP);


                    // The footer sits below the body with padding taken from dimension resources.
                    // Its presenter follows the header presenter in mPresenters.
                    if (lastFooter) {
                        LinearLayout linearLayoutFooter = new LinearLayout(mContext);
                        linearLayoutFooter.setOrientation(LinearLayout.HORIZONTAL);

                        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        Resources r = mContext.getResources();
                        int paddingHorizontal = r.getDimensionPixelSize(R.dimen.footer_padding_horizontal);
                        int paddingTop = r.getDimensionPixelSize(R.dimen.footer_padding_top);

                        linearLayoutFooter.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);

                        IFormSectionPresenter footerPresenter = createPresenter(linearLayoutFooter, mEditingContext, last);
                        mPresenters.add(footerPresenter);
                        ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        linearLayout.addView(linearLayoutFooter, layoutParams);

                        // Empty spacer of fixed footer_padding_layout_height, placed after the
                        // footer.
                        LinearLayout linearLayoutForm = new LinearLayout(mContext);
                        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, r.getDimensionPixelSize(R.dimen.footer_padding_layout_height));
                        linearLayout.addView(linearLayoutForm, layoutParams);
                    }
                }

                // Marks the first rendered body section so that dividers go only between sections;
                // three body sections get two dividers.
                boolean initSection = true;
                for (FormSection2 section : mSections) {
                    ((MainApplication) mContext.getApplicationContext()).trackEvent(mEditingContext.isReadOnly(), AnalyticEvents.DocumentEvents.name(), "Rendering sections", "Vehicle: %s, Section: %s, Document: %s, FormId: %s, Form: %s", mEditingContext.getVehicle().getUniqueId(), section.getTitle(), mEditingContext.getDocument().getId(), mEditingContext.getForm().getId(), mEditingContext.getForm().getName_());

                    // The analytics event above fires for every section, these included. Any
                    // section marked Header or Footer is skipped here wherever it sits; only the
                    // first and last sections were placed in the frame above.
                    if (section.getHeaderFooter() == FormSectionHFEnum.Header || section.getHeaderFooter() == FormSectionHFEnum.Footer) {
                        continue;
                    }
                    if (!initSection) {
                        View divider = new View(mContext);

                        // Divider 2dp wide and stretched to the row height, with a 32dp top margin
                        // (dp16 * 2) and a 16dp bottom margin.
                        ViewGroup.LayoutParams dividerParams = new LinearLayout.LayoutParams(Utils.getPixelsFromDip(mContext, 2), ViewGroup.LayoutParams.MATCH_PARENT);
                        ((LinearLayout.LayoutParams) dividerParams).setMargins(0, dp16 * 2, 0, dp16);
                        divider.setBackgroundResource(R.drawable.top_bar_divider);
                        sectionAnchor.addView(divider, dividerParams);
                        mAddedViews.add(divider);
                    } else {
                        initSection = false;
                    }

                    addSection(sectionAnchor, section);
                }
            } else {
                // A single section is added directly, with no header or footer handling even when
                // it is marked as one.
                addSection(sectionAnchor, sec1);

                ((MainApplication) mContext.getApplicationContext()).trackEvent(mEditingContext.isReadOnly(), AnalyticEvents.DocumentEvents.name(), "Rendering sections", "Vehicle: %s, Section: %s, Document: %s, FormId: %s, Form: %s", mEditingContext.getVehicle().getUniqueId(), sec1.getTitle(), mEditingContext.getDocument().getId(), mEditingContext.getForm().getId(), mEditingContext.getForm().getName_());
            }
        }

        // Runs on every show, including repeat calls that reused the existing children.
        for (IFormSectionPresenter presenter : mPresenters) {
            presenter.show();
        }

        mIsShown = true;
    }

    private void addSection(ViewGroup anchor, FormSection2 section) {
        FormControl2 control = section.getControls().size() > 0 ? section.getControls().iterator().next() : null;
        // Repeater and WebView sections get a plain LinearLayout with no top margin and no
        // ScrollView of their own. Every other section is wrapped in a ScrollView.
        if (control != null && (control.getType() == FormControlType.Repeater || control.getType() == FormControlType.WebView)) {
            LinearLayout linearLayoutTableContainer = new LinearLayout(mContext);
            // Weight 1 splits the horizontal body row evenly, so two body sections each get half
            // of the width left after the divider.
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            ((LinearLayout.LayoutParams) layoutParams).setMargins(dp16, 0, dp16, dp16);
            anchor.addView(linearLayoutTableContainer, layoutParams);
            mAddedViews.add(linearLayoutTableContainer);

            IFormSectionPresenter presenter = createPresenter(linearLayoutTableContainer, mEditingContext, section);
            mPresenters.add(presenter);
        } else {
            ScrollView scrollView = new ScrollView(mContext);
            TableLayout tableLayoutContainer = new TableLayout(mContext);
            // Column index 1 of the table stretches to fill the leftover width.
            tableLayoutContainer.setColumnStretchable(1, true);

            ViewGroup.LayoutParams paramsTLC = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollView.addView(tableLayoutContainer, paramsTLC);

            ViewGroup.LayoutParams paramsSV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            ((LinearLayout.LayoutParams) paramsSV).setMargins(dp16, dp16, dp16, dp16);

            anchor.addView(scrollView, paramsSV);
            // Only the ScrollView is tracked; the TableLayout inside it is detached along with it.
            mAddedViews.add(scrollView);

            IFormSectionPresenter presenter = createPresenter(tableLayoutContainer, mEditingContext, section);
            mPresenters.add(presenter);
        }
    }

    @Override
    public void hide() {
        // Children are hidden first, while their views are still attached.
        for (IFormSectionPresenter presenter : mPresenters) {
            presenter.hide();
        }

        if (mIsShown) {
            // Each tracked view is removed from whatever parent it has at this point. When that
            // parent is not mContainer, removeView is also called on mContainer for both the view
            // and that parent.
            for (View v : mAddedViews) {
                ViewParent parent = v.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) parent;

                    group.removeView(v);

                    if (mContainer != parent) {
                        mContainer.removeView(v);
                        mContainer.removeView(group);
                    }
                }
            }
        }
        // Clearing both lists makes the next show rebuild the views and the child presenters.
        mAddedViews = null;
        mPresenters = null;

        mIsShown = false;
    }

    @Override
    public String validateControlValues() {
        // Returns the first non-null message in child order and stops there; null means every
        // child passed.
        for (IFormSectionPresenter presenter : mPresenters) {
            String s = presenter.validateControlValues();
            if (s != null) {
                return s;
            }
        }

        return null;
    }

    @Override
    public void loadControlValues() {
        for (IFormSectionPresenter presenter : mPresenters) {
            presenter.loadControlValues();
        }
    }

    // Each child must report through its handler before returning. Every child is saved, and true
    // is passed on only if every child reports true. For example, true, false, true saves all three
    // children and reports false. An empty list reports false. Nothing is
    // reported while mPresenters is null.
    @Override
    public void saveControlValues(final EventResultHandlers.EventResultHandler valueChangedHandler) {
        // One-element array so the anonymous handler can write a value that the loop reads right
        // after each call.
        final boolean[] mResult = new boolean[1];

        if (mPresenters != null) {
            boolean allSaved = !mPresenters.isEmpty();
            for (IFormSectionPresenter presenter : mPresenters) {
                presenter.saveControlValues(new EventResultHandlers.EventResultHandler() {
                    @Override
                    public void eventExecutedResult(boolean valueChanged) {
                        // set temp value
                        mResult[0] = valueChanged;
                    }
                });
                allSaved = allSaved && mResult[0];
            }

            valueChangedHandler.eventExecutedResult(allSaved);
        }
    }

    @Override
    public FormSectionType getSectionType() {
        // Section-level properties come from the first section only.
        return mSections.get(0).getSectionType();

    }

    @Override
    public boolean getLandscapeOrientation() {
        return mSections.get(0).getLandscapeOrientation();

    }

    @Override
    public boolean getShouldSkip() {
        // False before the first show or after hide. Otherwise the first child decides, and that
        // is the header presenter when the page has one.
        return Utils.isNotEmpty(mPresenters) && mPresenters.get(0).getShouldSkip();
    }

    @Override
    public Form2 getEmbeddedForm() {
        return mPresenters.get(0).getEmbeddedForm();
    }

    @Override
    public String getTitle() {
        return mSections.get(0).getTitle();
    }

    @Override
    public void saveControlValuesToBundle(Bundle bundle) {
        for (IFormSectionPresenter presenter : mPresenters) {
            presenter.saveControlValuesToBundle(bundle);
        }
    }

    @Override
    public void loadControlValuesFromBundle(Bundle bundle) {
        // Does nothing while the children are not built, such as before the first show.
        if (mPresenters != null) {
            for (IFormSectionPresenter presenter : mPresenters) {
                presenter.loadControlValuesFromBundle(bundle);
            }
        }
    }

    @Override
    public Tabs getCurrentTab() {
        return mSections.get(0).getTab();
    }

    @Override
    public boolean getNotesEnabled() {
        return mSections.get(0).getNotesEnabled();
    }

    @Override
    public boolean checkIfEmptyControlValues(List<String> mandatoryControlKeys) {
        // True as soon as any child reports an empty mandatory value; the children after it are
        // not checked.
        for (IFormSectionPresenter presenter : mPresenters) {
            if (presenter.checkIfEmptyControlValues(mandatoryControlKeys)) {
                return true;
            }
        }
        return false;
    }
}
