/*
 * Stores a named group of flat car selectors as one ORMLite row. The whole selector list is saved
 * in a single column through a custom persister, and the group is keyed by a string the caller
 * chooses.
 */
package com.renmeza.model_v2.entities;

import com.jalrorel.www.MoDel.Entities.FlatCarSelector2;
import com.renmeza.model_v2.storage.persisters.FlatCarSelectorsPersister;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "tFlatCarSelectorGroup")
public class FlatCarSelectorGroup{
    /**
     * With id = true and not generatedId, the database does not create this key; setId must be
     * called with a unique value before the row is created.
     */
    @DatabaseField(columnName = "Id", id = true)
    private String mId;
    /**
     * FlatCarSelectorsPersister converts the whole list to and from one column value, so the
     * selectors are not stored as separate rows.
     */
    @DatabaseField(columnName = "Selectors", persisterClass = FlatCarSelectorsPersister.class)
    private List<FlatCarSelector2> mSelectors;

    public void setId(String id){
        mId = id;
    }

    public String getId(){
        return mId;
    }

    public void setSelectors(List<FlatCarSelector2> selectors){
        mSelectors = selectors;
    }

    public List<FlatCarSelector2> getSelectors(){
        return mSelectors;
    }
}
