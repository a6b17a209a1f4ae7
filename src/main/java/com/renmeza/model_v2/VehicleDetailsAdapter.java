/*
 * Builds a read-only details view for one Vehicle2. getView inflates the given layout and fills
 * make, model, specification, delivery date, chassis number, notes, and the collection and
 * delivery addresses and contacts. It chooses portal-specific notes and contact name by the
 * vehicle's source. The vehicle and delivery date view are kept in fields so a later update() call
 * can recompute just the date, so getView must run first. Notes, special notes and model labels
 * open a popup with their full text when tapped while truncated.
 */
package com.renmeza.model_v2;

import android.app.Fragment;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.Vehicle2;
import com.jalrorel.www.MoDel.Entities.VehicleSource;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.common.VehicleUtils;
import com.renmeza.model_v2.controls.dialogs.PopupDialogFragment;

public class VehicleDetailsAdapter
{
    /**
     * Supplies the activity's context and fragment manager; the fragment must be attached whenever
     * getView, update or a popup tap runs, since getActivity is dereferenced directly.
     */
    private Fragment mParentFragment;
    /**
     * Set by getView and read by update; each getView call replaces it, so update only refreshes
     * the most recently built view.
     */
    private Vehicle2 mVehicle;
    private TextView mDeliveryDateTextView;
    /**
     * When true, getView fits the scroll view's height to its children once all text is set.
     */
    private boolean mAutoSize;

    public VehicleDetailsAdapter(Fragment parentFragment, boolean autoSize)
    {
        mParentFragment = parentFragment;
        mAutoSize = autoSize;
    }

    public View getView(LayoutInflater inflater, int layout, Vehicle2 vehicle)
    {
        mVehicle = vehicle;

        // With no parent, the root view gets no layout params from a container, and the caller
        // decides how to attach it.
        View view = inflater.inflate(layout, null, false);

        TextView makeTextView = (TextView) view.findViewById(R.id.makeTV);
        makeTextView.setText(mVehicle.getMake());

        final TextView modelTextView = (TextView) view.findViewById(R.id.modelTV);
        modelTextView.setText(mVehicle.getModel());

        TextView specificationTextView = (TextView) view.findViewById(R.id.specificationTV);
        specificationTextView.setText(mVehicle.getSpecification());

        // The date string is computed by VehicleUtils from the whole vehicle rather than read from
        // one field, which is what lets update recompute it later.
        String deliveryDate = VehicleUtils.getDeliveryDate(mVehicle, mParentFragment.getActivity().getApplicationContext());

        mDeliveryDateTextView = (TextView) view.findViewById(R.id.deliveryDateTV);
        mDeliveryDateTextView.setText(deliveryDate);

        String chassis = mVehicle.getVIN();

        // The chassis row is made visible only when the VIN is non-null and non-empty; otherwise
        // it keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(chassis))
        {
            ((TextView) view.findViewById(R.id.chassisNumberTV)).setText(chassis);
            view.findViewById(R.id.chassisNumberLL).setVisibility(View.VISIBLE);
        }

        TextView deliveryDateTextView = (TextView) view.findViewById(R.id.textViewDeliveryDate);

        // Unlike the card adapter, this label uses the resource string directly, with no colon
        // appended.
        if (mVehicle.getIsReturnVehicle())
        {
            deliveryDateTextView.setText(R.string.requiredDateOfReturn);
        }
        else
        {
            deliveryDateTextView.setText(R.string.requiredDeliveryDate);
        }

        final TextView notesTextView = (TextView) view.findViewById(R.id.notesTV);
        final TextView specialNotesTextView = (TextView) view.findViewById(R.id.specialNotesTV);
        LinearLayout specialNotesLinearLayout = (LinearLayout) view.findViewById(R.id.specialNotesLL);

        // Set in both branches below, but displayed only when the vehicle is not a return vehicle.
        String deliveryContactName;

        if (mVehicle.getVehicleSource() == VehicleSource.Portal)
        {
            // For portal vehicles we display the incubator vehicle notes
            notesTextView.setText(mVehicle.getIncubatorVehicleNotes());

            // For portal vehicles the delivery contact is the driver's full name
            deliveryContactName = mVehicle.getDriverFullName();

            // Special notes are read, and their section revealed, only for portal vehicles, so the
            // special-notes label gets text only in this branch.
            String specialNotes = mVehicle.getSpecialNotes();
            if (!TextUtils.isEmpty(specialNotes))
            {
                specialNotesLinearLayout.setVisibility(View.VISIBLE);
                specialNotesTextView.setText(specialNotes);
            }
        }
        else
        {
            // For other vehicles we display the vehicle notes
            notesTextView.setText(mVehicle.getNotes());

            // For other vehicles the delivery contact is the delivery full name
            deliveryContactName = mVehicle.getDeliveryFullName();
        }

        // getAddress skips blank collection parts, so missing lines leave no stray commas.
        String collectionAddress = getAddress(mVehicle.getCollectionAddress(), mVehicle.getCollectionAddress2(),
                mVehicle.getCollectionTown(), mVehicle.getCollectionCounty());

        ((TextView) view.findViewById(R.id.collectionAddressTV)).setText(collectionAddress);
        ((TextView) view.findViewById(R.id.collectionPostcodeTV)).setText(mVehicle.getCollectionPostcode());
        ((TextView) view.findViewById(R.id.collectionTelephoneTV)).setText(mVehicle.getCollectionTelephone());
        ((TextView) view.findViewById(R.id.collectionContactTV)).setText(mVehicle.getCollectionFullName());

        String deliveryAddressLine1 = mVehicle.getDeliveryTransactionAddressLine1();
        String deliveryAddressLine2 = mVehicle.getDeliveryTransactionAddressLine2();
        String deliveryTown = mVehicle.getDeliveryTransactionTown();
        String deliveryCounty = mVehicle.getDeliveryTransactionCounty();
        String deliveryPostCode = mVehicle.getDeliveryTransactionPostCode();

        String deliveryAddress = getAddress(deliveryAddressLine1, deliveryAddressLine2, deliveryTown, deliveryCounty);

        ((TextView) view.findViewById(R.id.deliveryAddressTV)).setText(deliveryAddress);
        ((TextView) view.findViewById(R.id.deliveryPostcodeTV)).setText(deliveryPostCode);

        // If vehicle is Return only then don't show delivery contact details
        if (mVehicle.getIsReturnVehicle())
        {
            ((TextView) view.findViewById(R.id.deliveryTelephoneTV)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.deliveryContactTV)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.deliveryTelephoneLabelTV)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.deliveryContactLabelTV)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView) view.findViewById(R.id.deliveryTelephoneTV)).setText(mVehicle.getDeliveryDriverTelephone());
            ((TextView) view.findViewById(R.id.deliveryContactTV)).setText(deliveryContactName);
        }

        // Runs after every label has its final text, so the measured content height includes it.
        if (mAutoSize)
        {
            ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
            ViewGroup mainLayout = (ViewGroup) view.findViewById(R.id.mainLayout);
            Utils.setScrollViewHeightBasedOnChildren(scrollView, mainLayout);
        }

        // The popup listener is attached only when the notes text is non-empty; an empty notes
        // label ignores taps.
        if (!TextUtils.isEmpty(notesTextView.getText()))
        {
            notesTextView.setOnClickListener(new View.OnClickListener()
            {
                // Each listener keeps its own reference to the open popup. It is used to avoid
                // opening a second popup while one is still showing, and the close handler clears
                // it.
                private PopupDialogFragment popupDialog;

                @Override
                public void onClick(View v)
                {
                    // getLayout is null until the view has been laid out, so a tap before the
                    // first layout pass does nothing.
                    Layout layout = notesTextView.getLayout();

                    if (layout != null)
                    {
                        // Check condition only if have last line
                        int line_no = layout.getLineCount();

                        if (line_no > 0)
                        {
                            // Only the last line's ellipsis count is checked. Example: a 3-line
                            // layout gives index 2, and if getEllipsisCount(2) is 0, the text fits
                            // and no popup opens.
                            line_no--;
                            int ellipsisCount = layout.getEllipsisCount(line_no);

                            // If we have ellipsed text
                            if (ellipsisCount > 0)
                            {
                                // Another check we don't show multiple popups
                                if (popupDialog == null || popupDialog.getDialog() == null || !popupDialog.getDialog().isShowing())
                                {
                                    // The popup gets a snapshot of the label's current text and a
                                    // close handler that dismisses it even after state is saved,
                                    // then clears the field so the next tap can open a fresh
                                    // popup.
                                    popupDialog = PopupDialogFragment.newInstance(notesTextView.getText().toString(), new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            if (popupDialog != null)
                                            {
                                                popupDialog.dismissAllowingStateLoss();
                                                popupDialog = null;
                                            }
                                        }
                                    });

                                    // The tag tells this popup apart from the special-notes and
                                    // model popups in the activity's fragment manager.
                                    popupDialog.show(mParentFragment.getActivity().getFragmentManager(), "Notes_Popup");
                                }
                            }
                        }
                    }
                }
            });
        }

        // Uses the same truncation-then-popup handling as the notes label, with its own popup
        // reference and tag.
        if (!TextUtils.isEmpty(specialNotesTextView.getText()))
        {
            specialNotesTextView.setOnClickListener(new View.OnClickListener()
            {
                private PopupDialogFragment popupDialog;

                @Override
                public void onClick(View v)
                {
                    Layout layout = specialNotesTextView.getLayout();

                    if (layout != null)
                    {
                        // Check condition only if have last line
                        int line_no = layout.getLineCount();

                        if (line_no > 0)
                        {
                            line_no--;
                            int ellipsisCount = layout.getEllipsisCount(line_no);

                            // if we have ellipsed text
                            if (ellipsisCount > 0)
                            {
                                if (popupDialog == null || popupDialog.getDialog() == null || !popupDialog.getDialog().isShowing())
                                {
                                    popupDialog = PopupDialogFragment.newInstance(specialNotesTextView.getText().toString(), new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            if (popupDialog != null)
                                            {
                                                popupDialog.dismissAllowingStateLoss();
                                                popupDialog = null;
                                            }
                                        }
                                    });

                                    popupDialog.show(mParentFragment.getActivity().getFragmentManager(), "SpecialNotes_Popup");
                                }
                            }
                        }
                    }
                }
            });
        }

        // The model label uses the same last-line ellipsis check to decide whether to show its
        // full text in a popup tagged model_popup.
        if (!TextUtils.isEmpty(modelTextView.getText()))
        {
            modelTextView.setOnClickListener(new View.OnClickListener()
            {
                private PopupDialogFragment popupDialog;

                @Override
                public void onClick(View v)
                {
                    Layout layout = modelTextView.getLayout();

                    if (layout != null)
                    {
                        // Check condition only if have last line
                        int line_no = layout.getLineCount();

                        if (line_no > 0)
                        {
                            line_no--;
                            int ellipsisCount = layout.getEllipsisCount(line_no);

                            // if we have ellipsed text
                            if (ellipsisCount > 0)
                            {
                                popupDialog = PopupDialogFragment.newInstance(modelTextView.getText().toString(), new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        if (popupDialog != null)
                                        {
                                            popupDialog.dismissAllowingStateLoss();
                                        }
                                    }
                                });

                                popupDialog.show(mParentFragment.getActivity().getFragmentManager(), "model_popup");
                            }
                        }
                    }
                }
            });
        }

        return view;
    }

    // We build the address string from address lines, town & county
    private String getAddress(String... addressLines)
    {
        // Joins the non-empty parts with a comma and space, skipping null or empty ones. Example:
        // ("1 High St", null, "Northtown", "") gives "1 High St, Northtown", and all-empty input
        // gives an empty string.
        StringBuilder sb = new StringBuilder();

        for (String line : addressLines)
        {
            if (!TextUtils.isEmpty(line))
            {
                // A separator goes only before the second and later non-empty parts, so the result
                // never starts or ends with a comma.
                if (sb.length() > 0)
                {
                    sb.append(", ");
                }

                sb.append(line);
            }
        }

        return sb.toString();
    }

    public void update()
    {
        // Refreshes only after getView has stored the vehicle and date view, and only if the date
        // label already shows text, so a date that was blank at build time stays blank.
        if (mDeliveryDateTextView != null && mVehicle != null && mDeliveryDateTextView.getText().length() > 0)
        {
            String deliveryDate = VehicleUtils.getDeliveryDate(mVehicle, mParentFragment.getActivity().getApplicationContext());

            mDeliveryDateTextView.setText(deliveryDate);
        }
    }
}
