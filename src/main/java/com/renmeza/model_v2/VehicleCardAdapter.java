/*
 * Renders each VehicleDescription as a card in a grid. getView picks one of two card layouts by
 * the item's location-tracking flag. When tracking is on, it checks the repository for an
 * unfinished active job. It then sizes the card to an equal share of the screen width across the
 * grid's columns, fills the labels and status icon, and reports taps to the hosting context. The
 * context must be an Activity implementing IVehicleCardSelectedListener, and the parent must be an
 * ExpandableHeightGridView, because getView casts both.
 */
package com.renmeza.model_v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.common.VehicleCardStatusIcon;
import com.renmeza.model_v2.entities.ActiveVehicle;
import com.renmeza.model_v2.storage.Repository;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The class is a data adapter class to populate the vehicle cards, this is
// done by inflating the vehicle card XML layout and updating each individual
// label using the provided vehicleDescription objects
public class VehicleCardAdapter extends ArrayAdapter<VehicleDescription>
{
    // ********************************************************
    // Interfaces
    // ********************************************************
    public interface IVehicleCardSelectedListener
    {
        void onVehicleSelected(VehicleDescription vehicleInfo);
    }

    // ********************************************************
    // Public overrides
    // ********************************************************
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        VehicleDescription description = getItem(position);

        View newView = null;

        boolean isLocationTrackingEnabled = description.getLocationTracking();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Tracking cards use a separate layout that carries the job-active label; other cards skip
        // the repository lookup entirely.
        if (isLocationTrackingEnabled)
        {
            newView = inflater.inflate(R.layout.vehicle_card_geocomms, parent, false);

            TextView jobActiveTV = (TextView) newView.findViewById(R.id.jobActiveTV);

            ActiveVehicle activeVehicle = null;

            try
            {
                // Looks up the vehicle's active-job record by id; if the query throws, the
                // exception is logged and activeVehicle stays null, so the label is shown disabled
                // rather than the card failing.
                activeVehicle = Repository.getActiveVehicles().getByVehicleIdWithCompleted(description.getId());
            }
            catch (SQLException e)
            {
                EventManager.logException(e);
            }

            // The label is enabled only for a record that exists and is not completed; a missing
            // record and a completed one both disable it.
            if (activeVehicle != null && !activeVehicle.getCompleted())
            {
                jobActiveTV.setEnabled(true);
            }
            else
            {
                jobActiveTV.setEnabled(false);
            }
        }
        else
        {
            newView = inflater.inflate(R.layout.vehicle_card, parent, false);
        }

        // The context must be an Activity to reach the window manager; any other context throws
        // ClassCastException here.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        int dipsToRemove = 45;
        int pixelsToRemove = Utils.getPixelsFromDip(getContext(), dipsToRemove);

        // Example: on a 1080-pixel-wide screen where Utils.getPixelsFromDip returns 135 for 45
        // dip, 945 pixels remain, and with 3 columns each card gets 945 / 3 = 315 pixels; integer
        // division drops any remainder.
        screenWidth = screenWidth - pixelsToRemove;

        ExpandableHeightGridView vehicleListGV = (ExpandableHeightGridView) parent;

        int noOfColumns = vehicleListGV.getNumColumns();

        // Inflating with the grid as parent but without attaching gives the root view layout
        // params from the grid, which is why getLayoutParams can be written to here.
        newView.getLayoutParams().width = screenWidth / noOfColumns;

        TextView makeModelTV = (TextView) newView.findViewById(R.id.makeModelTV);
        TextView specificationTV = (TextView) newView.findViewById(R.id.specificationTV);
        TextView documentsTV = (TextView) newView.findViewById(R.id.documentsTV);
        TextView documentsLblTV = (TextView) newView.findViewById(R.id.documents);
        TextView deliveryDateLbl = (TextView) newView.findViewById(R.id.deliveryDateLbl);
        TextView deliveryDateTV = (TextView) newView.findViewById(R.id.deliveryDateTV);
        TextView townLblTV = (TextView) newView.findViewById(R.id.townTV);
        TextView townTV = (TextView) newView.findViewById(R.id.town);
        TextView postCodeLblTV = (TextView) newView.findViewById(R.id.postCodeTV);
        TextView postCodeTV = (TextView) newView.findViewById(R.id.postCode);
        ImageView statusIV = (ImageView) newView.findViewById(R.id.documentStatusIV);
        TextView plateTV = (TextView) newView.findViewById(R.id.plateText);
        String title = description.getTitle();

        // The specification label is passed separately from this list, but it gets the same size
        // adjustment; the plate label is left out and gets its own font below.
        List<TextView> testControls = new ArrayList<>(Arrays.asList(makeModelTV, townLblTV, townTV, postCodeTV, postCodeLblTV, documentsLblTV, documentsTV, deliveryDateLbl, deliveryDateTV));
        setTextSize(testControls, screenSize(getContext()), specificationTV);

        makeModelTV.setText(title);
        specificationTV.setText(description.getSpecification());
        townLblTV.setText(description.getDeliveryTransactionTown());
        postCodeLblTV.setText(description.getDeliveryTransactionPostCode());
        documentsTV.setText(description.getDocuments());
        deliveryDateTV.setText(description.getDeliveryDate());

        if (description.getIsReturnVehicle())
        {
            // The date label's wording depends on whether the vehicle is being returned, and a
            // colon is appended to the resource string in both cases.
            deliveryDateLbl.setText(getContext().getResources().getString(R.string.requiredDateOfReturn) + ":");
        }
        else
        {
            deliveryDateLbl.setText(getContext().getResources().getString(R.string.requiredDeliveryDate) + ":");
        }

        plateTV.setText(description.getRegNo());

        Utils.setPlateFont(getContext(), plateTV, 19);

        VehicleCardStatusIcon statusIcon = description.getStatusIcon();

        // Error and Sending map to their own icons; any other value, including null from a
        // description whose icon was never set, shows the padlock.
        if (statusIcon == VehicleCardStatusIcon.Error)
        {
            statusIV.setImageResource(R.drawable.error_icn);
        } else if (statusIcon == VehicleCardStatusIcon.Sending)
        {
            statusIV.setImageResource(R.drawable.loading_icn);
        } else
        {
            statusIV.setImageResource(R.drawable.padlock_icn);
        }

        // The listener cast happens on each tap, so a context that doesn't implement
        // IVehicleCardSelectedListener fails only when a card is tapped, not when it is built.
        newView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((IVehicleCardSelectedListener) getContext()).onVehicleSelected(description);
            }
        });

        return newView;
    }

    // ********************************************************
    // Public methods
    // ********************************************************
    public double screenSize(Context c)
    {
        // Computes the physical diagonal in inches: each side's pixel count divided by that axis's
        // dots per inch gives its length, then Pythagoras combines them. Example: 1200 px at 150
        // xdpi is 8 in and 900 px at 150 ydpi is 6 in, giving sqrt(64 + 36) = 10.
        DisplayMetrics dm = c.getResources().getDisplayMetrics();

        float screenWidth  = dm.widthPixels / dm.xdpi;
        float screenHeight = dm.heightPixels / dm.ydpi;

        return Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
    }

    // Only screens with a diagonal between 9 and 12 inches get the adjusted text size
    public void setTextSize(List<TextView> list, double size, TextView distance)
    {
        // The range is half-open: a 9.0-inch diagonal is adjusted and a 12.0-inch one is not.
        // Outside it, every view keeps its layout size, and distance is adjusted before the list.
        if (size >= 9.0 && size < 12.0)
        {
            Utils.setControlTextSize(distance);
            for (TextView view : list)
            {
                Utils.setControlTextSize(view);
            }
        }
    }

    public ArrayList<VehicleDescription> getAll()
    {
        // Returns a new list filled in adapter order, so changing it leaves the adapter untouched;
        // with no items it is empty.
        ArrayList<VehicleDescription> vehicles = new ArrayList<VehicleDescription>();

        int count = this.getCount();

        if (count > 0)
        {
            for (int i = 0; i < count; i++)
            {
                vehicles.add(this.getItem(i));
            }
        }

        return vehicles;
    }

    /**
     * Scans linearly and returns the first item whose id matches, or null when none does; with
     * duplicate ids the later items are never returned.
     */
    public VehicleDescription getVehicleById(long id)
    {
        int count = this.getCount();

        for (int i = 0; i < count; i++)
        {
            VehicleDescription current = this.getItem(i);

            if (id == current.getId())
            {
                return current;
            }
        }

        return null;
    }

    // ********************************************************
    // Constructors
    // ********************************************************
    public VehicleCardAdapter(Context context, int resource, List<VehicleDescription> vehicles)
    {
        // addAll copies the items into the adapter's own storage, so later changes to the vehicles
        // list itself do not show up in the adapter.
        super(context, resource);
        super.addAll(vehicles);
    }
}
