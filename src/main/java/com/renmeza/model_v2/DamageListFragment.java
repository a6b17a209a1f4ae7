/*
 * Shows the damages that belong to the flat-car node selected in the host activity. onCreateView
 * builds the list and its adapter. The host then calls setInitialData with lookup maps for regions
 * and parts, damage prototypes, the vehicle id and the read-only flag, and calls repaintView
 * whenever the selection or the damage set changes. repaintView filters the damages for the node
 * and turns each one into a row with a caption, the prototype's path and, when the damage has
 * pictures, a thumbnail of the first picture. Clicking a damage row passes that damage and its
 * part view to the activity, which must implement IDamageListClickListener.
 */
package com.renmeza.model_v2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrorel.www.MoDel.Entities.Damage2;
import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.renmeza.model_v2.common.EventManager;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.controls.dynamic.FlatCarRegionView;
import com.renmeza.model_v2.storage.Repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DamageListFragment extends Fragment implements View.OnTouchListener {
    private long mVehicleId;
    /**
     * Keyed by flat car id and holding both regions and parts; the code looks up entries here by
     * region id, by part id and by a part's parent id.
     */
    private Map<Long, FlatCarRegionView> mFlatCarRegionsAndParts;
    private Map<Long, Damage2> mDamagesMap;
    private ListView mDamagesLV;
    private EditingContext mEditingContext;
    private DamagesListAdapter mAdapter;

    /**
     * True once setInitialData has been given a non-null region/part map.
     */
    public boolean isInitialized() {
        return mFlatCarRegionsAndParts != null;
    }

    /**
     * Must be called after onCreateView, because it uses mAdapter, which onCreateView creates;
     * called earlier, mAdapter is still null and this throws.
     */
    public void setInitialData(Map<Long, FlatCarRegionView> flatCarRegionsAndParts, Map<Long, Damage2> damagesMap,
                               long vehicleId, EditingContext editingContext, boolean isReadOnly) {
        this.mDamagesMap = damagesMap;
        this.mFlatCarRegionsAndParts = flatCarRegionsAndParts;
        this.mVehicleId = vehicleId;
        this.mEditingContext = editingContext;

        mAdapter.setIsReadOnly(isReadOnly);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_damages, null, false);
        mDamagesLV = (ListView) view.findViewById(R.id.list_damages);
        // A new adapter is created on every view creation, so a read-only flag set through
        // setInitialData before a view is recreated is lost until setInitialData runs again.
        mAdapter = new DamagesListAdapter(getActivity(), R.layout.listitem_damage);
        // With notify-on-change on, every add or clear refreshes the list at once.
        mAdapter.setNotifyOnChange(true);

        mDamagesLV.setAdapter(mAdapter);

        mDamagesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DamagesListItem item = mAdapter.getItem(position);

                // Region header rows do nothing when clicked; only damage rows reach the activity.
                if (!item.isRegion()) {
                    DamageFieldValue2 fieldValue = item.getDamage();
                    // The part view is looked up by the damage's part id; if no entry exists, the
                    // activity receives null.
                    FlatCarRegionView flatCarPart = mFlatCarRegionsAndParts.get(fieldValue.getFlatCarPartId());

                    ((DamageListFragment.IDamageListClickListener)getActivity()).onDamageListItemClicked(fieldValue, flatCarPart);
                }
            }
        });

        return view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        return false;
    }

    public void repaintView(FlatCarRegionView selectedNode, Collection<DamageFieldValue2> tempDamages) {
        // Clearing first keeps rows of the previously selected node from staying in the list.
        mAdapter.clear();

        Collection<DamageFieldValue2> regionDamages = getRegionDamages(selectedNode, tempDamages);

        // Only possible for an overall node when tempDamages is null, because the filtered branch
        // always returns a list.
        if (regionDamages == null) {
            return;
        }

        // For the overall node the damages are grouped by region id so that damages of the same
        // region appear next to each other. For example, damages in regions 5, 7, 5 become {5:
        // [first, third], 7: [second]}. HashMap iteration sets the order of the regions, not the
        // input order.
        if (selectedNode.getAreaType() == FlatCarRegionView.AREATYPE_OVERALL) {
            final HashMap<Long, ArrayList<DamageFieldValue2>> data = new HashMap<>();

            for (DamageFieldValue2 damage: regionDamages) {
                ArrayList<DamageFieldValue2> list = data.get(damage.getFlatCarRegionId());

                if (list == null) {
                    list = new ArrayList<>();
                    data.put(damage.getFlatCarRegionId(), list);
                }

                list.add(damage);
            }

            for (Map.Entry<Long, ArrayList<DamageFieldValue2>> region: data.entrySet()) {
                FlatCarRegionView flatCarRegionView = mFlatCarRegionsAndParts.get(region.getKey());

                DamagesListItem regionDamage = new DamagesListItem();
                regionDamage.setRegion(true);
                regionDamage.setCaption(flatCarRegionView.getPartTitle());
                regionDamage.setDescription(getActivity().getString(R.string.damages_) + region.getValue().size());

                for (DamageFieldValue2 damage: region.getValue()) {
                    showDamage(damage);
                }
            }
        } else {
            DamagesListItem regionDamage = new DamagesListItem();
            regionDamage.setRegion(true);
            regionDamage.setCaption(selectedNode.getPartTitle());
            regionDamage.setDescription(getActivity().getString(R.string.damages_) + regionDamages.size());

            for (DamageFieldValue2 damage: regionDamages) {
                showDamage(damage);
            }
        }

        System.gc();
    }

    /**
     * Builds one list row. It looks up the damage's part view and its prototype, uses the first
     * picture as the thumbnail, uses the prototype's full path as the description and sets the
     * caption from the part hierarchy.
     */
    private void showDamage(DamageFieldValue2 damage) {
        FlatCarRegionView flatCarRegionView = mFlatCarRegionsAndParts.get(damage.getFlatCarPartId());
        Damage2 damagePrototype = mDamagesMap.get(damage.getDamagePrototypeId());

        DamagesListItem damageItem = new DamagesListItem();
        damageItem.setRegion(false);

        Bitmap thumbnail = null;
        Collection<PictureFieldValue2> pictures = damage.getPictures();

        if (pictures != null && pictures.size() > 0) {
            // Only the first picture the collection's iterator returns is decoded, to limit bitmap
            // work; the row still shows the total picture count.
            PictureFieldValue2 tempPic = pictures.iterator().next();

            try {
                // The picture is looked up by its guid together with the vehicle id. If loading
                // fails, the error is logged and the row is added with a null thumbnail but still
                // shows the picture count.
                thumbnail = Repository.getEncryptedPictures().getAsBitmap(tempPic.getGuid(), mVehicleId);
            } catch(Exception ex) {
                EventManager.logException(ex);
            }

            damageItem.setThumbnail(thumbnail);
            damageItem.setPictureCount(pictures.size());
        }

        damageItem.setDescription(Utils.getFullDamagePath(damagePrototype));

        // When the part's parent is not the damage's region, the caption shows both levels. For
        // example, a part whose parent is 12 on a damage in region 3 reads "<title of 12> > <part
        // title>". Otherwise only the part title is shown.
        if (damage.getFlatCarRegionId() != flatCarRegionView.getParentFlatCarId()) {
            damageItem.setCaption(mFlatCarRegionsAndParts.get(flatCarRegionView.getParentFlatCarId()).getPartTitle() + " > " + flatCarRegionView.getPartTitle());
        } else {
            damageItem.setCaption(flatCarRegionView.getPartTitle());
        }

        damageItem.setDamage(damage);

        mAdapter.add(damageItem);
    }

    /**
     * For the overall node the same collection is returned unfiltered, even when it is null. For
     * any other node a new list is built with the damages whose region id equals the node's flat
     * car id; a null tempDamages would throw in that loop.
     */
    private Collection<DamageFieldValue2> getRegionDamages(FlatCarRegionView selectedNode, Collection<DamageFieldValue2> tempDamages) {
        if (selectedNode.getAreaType() == FlatCarRegionView.AREATYPE_OVERALL) {
            // show all damages
            return tempDamages;
        } else {
            ArrayList<DamageFieldValue2> regionDamages = new ArrayList<>();

            for (DamageFieldValue2 lv_Damage: tempDamages) {
                if (selectedNode.getFlatCarId() == lv_Damage.getFlatCarRegionId()) {
                    regionDamages.add(lv_Damage);
                }
            }

            return regionDamages;
        }
    }

    /**
     * The item click handler casts getActivity() to this interface, so a host activity that does
     * not implement it causes a ClassCastException on the first damage click.
     */
    public interface IDamageListClickListener {
        void onDamageListItemClicked(DamageFieldValue2 fieldValue, FlatCarRegionView flatCarRegion);
    }
}
