/*
 * Saves a flat car together with its whole child tree: damage groups with their nested damages,
 * and regions with their nested parts. addOrUpdate writes the flat car through the base class
 * first. Then, inside one callInTransaction callback, it walks each child collection, setting each
 * child's link to its parent before writing it with createOrUpdate. Parts and damages each have
 * two overloads. One handles the top level and links to the region or damage group; the other
 * handles deeper levels, links to the parent part or damage, and calls itself to any depth.
 */
package com.renmeza.model_v2.storage;

import com.jalrorel.www.MoDel.Entities.Damage2;
import com.jalrorel.www.MoDel.Entities.DamageGroup2;
import com.jalrorel.www.MoDel.Entities.FlatCarOverall2;
import com.jalrorel.www.MoDel.Entities.FlatCarPart2;
import com.jalrorel.www.MoDel.Entities.FlatCarRegion2;
import com.renmeza.model_v2.common.Utils;
import com.renmeza.model_v2.storage.daos.FlatCarDao;
import com.renmeza.model_v2.storage.daos.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

public class FlatCarStorage extends EntityStorageBase<FlatCarOverall2, Long, FlatCarDao> {

    public FlatCarStorage(final DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public FlatCarDao getDao() {
        return getHelper().getDaoFor(FlatCarOverall2.class, FlatCarDao.class);
    }

    @Override
    public void add(final FlatCarOverall2 entity) throws SQLException {
        // add is routed to addOrUpdate, so adding a flat car that already exists updates it and
        // its children rather than taking a separate insert path.
        addOrUpdate(entity);
    }

    @Override
    public void addOrUpdate(final FlatCarOverall2 flatCar) throws SQLException {
        callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The flat car is written before any child, so it is already persisted when each
                // child's parent link is stored.
                FlatCarStorage.super.addOrUpdate(flatCar);

                Collection<DamageGroup2> damageGroups = flatCar.getDamageGroups();
                // Damage groups and regions are visited only when Utils.isNotEmpty reports items;
                // otherwise that branch writes nothing.
                if (Utils.isNotEmpty(damageGroups))
                    addOrUpdateDamageGroups(damageGroups, flatCar);

                Collection<FlatCarRegion2> regions = flatCar.getRegions();
                if (Utils.isNotEmpty(regions))
                    addOrUpdateRegions(regions, flatCar);

                return null;
            }
        });
    }

    private void addOrUpdateRegions(Collection<FlatCarRegion2> regions, FlatCarOverall2 flatCar) throws SQLException {
        GenericDao dao = HelperFactory.getHelper().getDaoFor(FlatCarRegion2.class);
        for (FlatCarRegion2 region : regions) {
            // The link is set on each region before its write, so the stored row points at this
            // flat car even if the caller never set it.
            region.setFFlatCarOverall2(flatCar);
            dao.createOrUpdate(region);

            Collection<FlatCarPart2> parts = region.getParts();
            if (Utils.isNotEmpty(parts))
                addOrUpdateParts(parts, region);
        }
    }

    /**
     * Top-level parts get the region link. For example, region R holding part A holding part B
     * gives A a link to R, while B is written by the other overload with a link to A only.
     */
    private void addOrUpdateParts(Collection<FlatCarPart2> parts, FlatCarRegion2 region) throws SQLException {
        GenericDao dao = HelperFactory.getHelper().getDaoFor(FlatCarPart2.class);
        for (FlatCarPart2 part : parts) {
            part.setFFlatCarRegion2(region);
            dao.createOrUpdate(part);

            Collection<FlatCarPart2> subParts = part.getParts();
            if (Utils.isNotEmpty(subParts))
                addOrUpdateParts(subParts, part);
        }
    }

    /**
     * Handles every level below the first. Recursion stops at parts whose getParts is not reported
     * as non-empty by Utils.isNotEmpty, so the call depth follows the nesting depth of the tree.
     */
    private void addOrUpdateParts(Collection<FlatCarPart2> parts, FlatCarPart2 parentPart) throws SQLException {
        GenericDao dao = HelperFactory.getHelper().getDaoFor(FlatCarPart2.class);
        for (FlatCarPart2 part : parts) {
            part.setFFlatCarPart2(parentPart);
            dao.createOrUpdate(part);

            Collection<FlatCarPart2> subParts = part.getParts();
            if (Utils.isNotEmpty(subParts))
                addOrUpdateParts(subParts, part);
        }
    }

    private void addOrUpdateDamageGroups(Collection<DamageGroup2> damageGroups, FlatCarOverall2 flatCar) throws SQLException {
        GenericDao dao = HelperFactory.getHelper().getDaoFor(DamageGroup2.class);
        for (DamageGroup2 damageGroup : damageGroups) {
            damageGroup.setFFlatCarOverall2(flatCar);
            dao.createOrUpdate(damageGroup);

            Collection<Damage2> damages = damageGroup.getDamages();
            if (Utils.isNotEmpty(damages))
                addOrUpdateDamages(damages, damageGroup);
        }
    }

    /**
     * Same two-level scheme as parts: damages directly in a group link to that group, and their
     * sub-damages go to the overload that links them to the parent damage.
     */
    private void addOrUpdateDamages(Collection<Damage2> damages, DamageGroup2 damageGroup) throws SQLException {
        GenericDao dao = HelperFactory.getHelper().getDaoFor(Damage2.class);
        for (Damage2 damage : damages) {
            damage.setFDamageGroup2(damageGroup);
            dao.createOrUpdate(damage);

            Collection<Damage2> subDamages = damage.getDamages();
            if (Utils.isNotEmpty(subDamages))
                addOrUpdateDamages(subDamages, damage);
        }
    }

    private void addOrUpdateDamages(Collection<Damage2> damages, Damage2 parentDamage) throws SQLException {
        GenericDao dao = HelperFactory.getHelper().getDaoFor(Damage2.class);
        for (Damage2 damage : damages) {
            damage.setFDamage2(parentDamage);
            dao.createOrUpdate(damage);

            Collection<Damage2> subDamages = damage.getDamages();
            if (Utils.isNotEmpty(subDamages))
                addOrUpdateDamages(subDamages, damage);
        }
    }
}
