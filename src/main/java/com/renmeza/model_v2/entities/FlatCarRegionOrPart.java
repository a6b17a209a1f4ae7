/*
 * Builds one uniform node from any of three flat car entities: an overall, a region or a part.
 * Each constructor records an area type, a name and an id. Except for the overall, it also records
 * the parent's id and builds a parent node by calling another constructor, so a single call
 * creates the whole chain up to the overall. Example: a part in region id 5 under overall id 1
 * gets parent id 5. Its parent region node gets parent id 1, and that node's overall parent has
 * parent id 0 and a null parent. The child list starts empty and is filled only by callers through
 * getParts.
 */
package com.renmeza.model_v2.entities;

import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.FlatCarPart2;
import com.jalrorel.www.MoDel.Entities.FlatCarRegion2;

import java.util.ArrayList;

public class FlatCarRegionOrPart{

    /**
     * Area type codes stored in mAreaType, one per constructor; callers can compare getAreaType()
     * against these to tell which kind a node wraps.
     */
    public static final int AREATYPE_OVERALL = 0;
    public static final int AREATYPE_REGION = 1;
    public static final int AREATYPE_PART = 2;
    private String mPartName;
    private long mId;
    private long mParentFlatCarId;
    private int mAreaType;
    private FlatCarRegionOrPart mParent;
    private String mDamageGroupName;
    /**
     * Final, so the list object never changes; only its contents do, and only through the
     * reference that getParts returns.
     */
    private final ArrayList<FlatCarRegionOrPart> mParts = new ArrayList<>();

    /**
     * The root of the chain: it has no parent, so the parent id is set to 0 and the parent to
     * null.
     */
    public FlatCarRegionOrPart(FlatCarOverall2 flatCarOverall){
        this.setAreaType(AREATYPE_OVERALL);
        setPartName(flatCarOverall.getName_());
        setFlatCarId(flatCarOverall.getId());
        setParentFlatCarId(0);
        setParent(null);
    }

    /**
     * A part's parent is its region when one is set; otherwise it is the part returned by
     * getFFlatCarPart2, which is itself wrapped as a part and so builds its own chain.
     */
    public FlatCarRegionOrPart(FlatCarPart2 flatCarPart){
        setAreaType(AREATYPE_PART);
        setPartName(flatCarPart.getName_());
        setDamageGroupName(flatCarPart.getDamageGroup());
        setFlatCarId(flatCarPart.getId());
        FlatCarRegion2 flatCarRegion = flatCarPart.getFFlatCarRegion2();
        // Only the region link is null-checked; in the else branch getFFlatCarPart2 must return a
        // non-null part, or the call to getId throws.
        if(flatCarRegion != null){
            setParentFlatCarId(flatCarRegion.getId());
            setParent(new FlatCarRegionOrPart(flatCarRegion));
        }
        else{
            setParentFlatCarId(flatCarPart.getFFlatCarPart2().getId());
            setParent(new FlatCarRegionOrPart(flatCarPart.getFFlatCarPart2()));
        }

    }

    /**
     * Reads getFFlatCarOverall2 twice, once for the parent id and once to build the parent node.
     */
    public FlatCarRegionOrPart(FlatCarRegion2 flatCarRegion){
        setAreaType(AREATYPE_REGION);
        setPartName(flatCarRegion.getName_());
        setFlatCarId(flatCarRegion.getId());
        setParentFlatCarId(flatCarRegion.getFFlatCarOverall2().getId());
        setParent(new FlatCarRegionOrPart(flatCarRegion.getFFlatCarOverall2()));
    }

    public String getPartName(){
        return mPartName;
    }

    public long getFlatCarId(){
        return mId;
    }

    public long getParentFlatCarId(){
        return mParentFlatCarId;
    }

    public int getAreaType(){
        return mAreaType;
    }

    public void setPartName(String new_PartName){
        mPartName = new_PartName;
    }

    public void setFlatCarId(long new_Id){
        mId = new_Id;
    }

    public void setParentFlatCarId(long new_ParentFlatCarId){
        mParentFlatCarId = new_ParentFlatCarId;
    }

    public void setAreaType(int new_AreaType){
        mAreaType = new_AreaType;
    }

    public String getDamageGroupName(){
        return mDamageGroupName;
    }

    public void setDamageGroupName(String new_DamageGroup){
        mDamageGroupName = new_DamageGroup;
    }

    /**
     * Returns the live list itself, so anything a caller adds or removes here changes this node's
     * children.
     */
    public ArrayList<FlatCarRegionOrPart> getParts(){
        return mParts;
    }

    public FlatCarRegionOrPart getParent(){
        return mParent;
    }

    public void setParent(FlatCarRegionOrPart parent){
        mParent = parent;
    }

}
