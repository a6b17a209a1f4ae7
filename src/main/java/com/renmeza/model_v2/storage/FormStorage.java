/*
 * Inserts and deletes a form along with its sections and each section's controls. add walks form,
 * then sections, then controls, setting each child's parent link before inserting it with
 * createIfNotExists. delete walks the other way, removing controls, then their section, and the
 * form last by id. Both walks run inside a callInTransaction callback. Both need the form's
 * section collection and each section's control collection to be non-null, because these are
 * iterated without a check.
 */
package com.renmeza.model_v2.storage;

import com.jalrorel.www.MoDel.Entities.Form2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.FormSection2;
import com.renmeza.model_v2.storage.daos.FormControlDao;
import com.renmeza.model_v2.storage.daos.FormDao;
import com.renmeza.model_v2.storage.daos.FormSectionDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

public class FormStorage extends EntityStorageBase<Form2, Long, FormDao> {

    public FormStorage(final DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public FormDao getDao() {
        return getHelper().getDaoFor(Form2.class, FormDao.class);
    }

    @Override
    public void add(final Form2 entity) throws SQLException {
        final FormDao formDao = getDao();
        final Collection<FormSection2> formSections = entity.getSections();
        callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // createIfNotExists leaves a row whose id already exists unchanged, so calling add
                // on a stored form does not update its fields; sections and controls are handled
                // the same way.
                formDao.createIfNotExists(entity);
                for (FormSection2 section : formSections)
                    addFormSection(entity, section);
                return null;
            }
        });
    }

    private void addFormSection(Form2 form, FormSection2 section) throws SQLException {
        FormSectionDao formSectionDao = HelperFactory.getHelper().getDaoFor(FormSection2.class, FormSectionDao.class);
        final Collection<FormControl2> formControls = section.getControls();
        // The form link is set before the insert so the new section row refers to its form.
        section.setFForm2(form);
        formSectionDao.createIfNotExists(section);
        for (FormControl2 control : formControls)
            addFormControl(section, control);
    }

    private void addFormControl(FormSection2 section, FormControl2 control) throws SQLException {
        FormControlDao formControlDao = HelperFactory.getHelper().getDaoFor(FormControl2.class, FormControlDao.class);
        control.setFFormSection2(section);
        formControlDao.createIfNotExists(control);
    }

    public void delete(final Form2 form) throws SQLException {
        final FormDao formDao = getDao();
        final Collection<FormSection2> formSections = form.getSections();
        callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Children go first, so no section or control row is left pointing at a form row
                // that is already gone.
                for (FormSection2 section : formSections)
                    deleteFormSection(form, section);
                formDao.deleteById(form.getId());
                return null;
            }
        });
    }

    private void deleteFormSection(Form2 form, FormSection2 section) throws SQLException {
        FormSectionDao formSectionDao = HelperFactory.getHelper().getDaoFor(FormSection2.class, FormSectionDao.class);
        Collection<FormControl2> formControls = section.getControls();
        for (FormControl2 control : formControls)
            deleteFormControl(section, control);
        formSectionDao.delete(section);
    }

    private void deleteFormControl(FormSection2 section, FormControl2 control) throws SQLException {
        HelperFactory.getHelper().getDaoFor(FormControl2.class, FormControlDao.class).delete(control);
    }
}
