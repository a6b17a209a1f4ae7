/*
 * Edits the picture lists held in an EditingContext's document, and draws numbered damage markers
 * onto bitmaps. A list is either the document's own pictures or the pictures of one damage on one
 * flat car record. getEditor picks the subclass by tag, and PictureEditorBase holds the shared
 * add-comment, delete and lookup logic. Each subclass supplies getPictures and the flat-car flag
 * passed to saveDocument: true for document pictures, false for damage pictures. Every change
 * edits the in-memory collection first and then calls saveDocument.
 */
package com.renmeza.model_v2.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;

import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;
import com.jalrorel.www.MoDel.Entities.FlatCarRecord;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.renmeza.model_v2.CapturedPhoto;
import com.renmeza.model_v2.EditingContext;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.Utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class PictureEditorsProvider {
    public static final String PICTURES = "PictureEditor";
    public static final String DAMAGES = "DamagePictureEditor";

    public static PictureEditorBase getEditor(String edTag, EditingContext context, String damageGuid, long flatCarId) {
        // Any tag other than PICTURES, including DAMAGES, null or an unknown value, yields a
        // DamagePictureEditor.
        if (PICTURES.equals(edTag))
            return new PictureEditor(context, damageGuid, flatCarId);
        else
            return new DamagePictureEditor(context, damageGuid, flatCarId);
    }

    /**
     * The damage guid and flat car id are read only by DamagePictureEditor to locate its damage;
     * PictureEditor never uses them.
     */
    public static abstract class PictureEditorBase {
        protected final EditingContext mEditingContext;
        protected final String mDamageGuid;
        protected final long mFlatCarId;

        public PictureEditorBase(EditingContext editingContext, String damageGuid, long flatCarId) {
            mEditingContext = editingContext;
            mDamageGuid = damageGuid;
            mFlatCarId = flatCarId;
        }

        public abstract void add(CapturedPhoto photo) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException;

        /**
         * Removes the first picture with the given guid from the current collection, then deletes
         * the stored encrypted picture by guid and saves with the first flag true. The storage
         * delete and save happen even when the collection is null or holds no match.
         */
        protected void delete(String guid, boolean flatCarPicture) throws SQLException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, ShortBufferException, InvalidKeyException {
            Collection<PictureFieldValue2> pictures = getPictures();
            if (pictures != null)
                for (Iterator<PictureFieldValue2> iterator = pictures.iterator(); iterator.hasNext(); ) {
                    // Stops after the first match, so a second picture with the same guid stays in
                    // the list.
                    if (iterator.next().getGuid().equals(guid)) {
                        iterator.remove();
                        break;
                    }
                }

            Repository.getEncryptedPictures().delete(guid);
            mEditingContext.saveDocument(true, flatCarPicture);
        }

        public abstract void delete(String guid) throws SQLException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, ShortBufferException, InvalidKeyException;

        public abstract Collection<PictureFieldValue2> getPictures();

        /**
         * Linear search by guid; returns null when there is no collection or no match.
         */
        public PictureFieldValue2 getPicture(String guid) {
            Collection<PictureFieldValue2> pictures = getPictures();
            if (pictures != null)
                for (PictureFieldValue2 pic : pictures)
                    if (pic.getGuid().equals(guid))
                        return pic;
            return null;
        }

        protected PictureFieldValue2 createPicture(CapturedPhoto capturedPhoto) {
            PictureFieldValue2 out = new PictureFieldValue2();
            out.setGuid(capturedPhoto.getGuid());
            // The file name is the URI's last path segment, for example "abc.jpg" from a path
            // ending in /photos/abc.jpg; a URI with no path segments throws here.
            List<String> pathSegments = capturedPhoto.getUri().getPathSegments();
            out.setFileName(pathSegments.get(pathSegments.size() - 1));
            out.setFileSize(capturedPhoto.getFileSize());
            out.setCRC(capturedPhoto.getCRC());
            out.setCaptureDate(Utils.getDateTimeLocal(capturedPhoto.getCaptureDate()));
            out.setComment(capturedPhoto.getComment());
            return out;
        }

        /**
         * Draws a filled circle at (x, y) onto bitmap, with dotIndex printed in white at its
         * centre; the bitmap must be mutable for Canvas to draw on it. The radius is read from
         * radiusResId and truncated to whole pixels.
         */
        public void paintDamageCircle(Context context, Bitmap bitmap, DamageFieldValue2 damage, float x, float y, int dotIndex, int radiusResId) {
            Canvas canvas = new Canvas(bitmap);
            // Turns on anti-aliasing and bitmap filtering for everything drawn through this
            // canvas.
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(pfd);

            Paint paint = new Paint();
            // Colour priority: a copied damage is gray whatever its index. Otherwise an index of
            // zero or less is red, and any positive index uses the GreenDamageDot colour.
            if (damage.getIsCopy())
                paint.setColor(Color.GRAY);
            else if (dotIndex <= 0)
                paint.setColor(Color.RED);
            else
                paint.setColor(context.getResources().getColor(R.color.GreenDamageDot));
            int radius = (int) context.getResources().getDimension(radiusResId);
            canvas.drawCircle(x, y, radius, paint);

            Paint p1 = new Paint();
            p1.setColor(Color.WHITE);
            p1.setTextSize(radius);
            String dot = String.valueOf(dotIndex);
            // Text size equals the radius, and subtracting half the measured width centres the
            // label horizontally. y + radius / 3 uses integer division, so radius 20 puts the
            // baseline 6 pixels below the centre.
            canvas.drawText(dot, x - p1.measureText(dot) / 2, y + radius / 3, p1);
        }

        /**
         * Updates only the comment of an existing picture. The first saveDocument flag is true
         * only when the comment text differs, with TextUtils.equals treating two nulls as equal.
         * Nothing is saved when the guid is not found.
         */
        protected void addPictureComment(CapturedPhoto capturedPhoto, boolean flatCarPicture) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            PictureFieldValue2 pic = getPicture(capturedPhoto.getGuid());
            if (pic != null) {
                boolean metaDataChanged = !TextUtils.equals(pic.getComment(), capturedPhoto.getComment());
                pic.setComment(capturedPhoto.getComment());
                mEditingContext.saveDocument(metaDataChanged, flatCarPicture);
            }
        }

        public abstract void addPictureComment(CapturedPhoto photo) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException;
    }

    public static class PictureEditor extends PictureEditorBase {
        public PictureEditor(EditingContext context, String damageGuid, long flatCarId) {
            super(context, damageGuid, flatCarId);
        }

        @Override
        public void add(CapturedPhoto photo) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            // An existing guid only refreshes the comment, yet the save below still passes true as
            // the first flag.
            PictureFieldValue2 picture = getPicture(photo.getGuid());
            if (picture == null) {
                picture = createPicture(photo);
                // Relies on the document's picture collection being non-null; this editor does not
                // create one.
                getPictures().add(picture);
            } else {
                picture.setComment(photo.getComment());
            }
            mEditingContext.saveDocument(true, true);
        }

        @Override
        public void addPictureComment(CapturedPhoto capturedPhoto) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            super.addPictureComment(capturedPhoto, true);
        }

        @Override
        public void delete(String guid) throws SQLException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, ShortBufferException, InvalidKeyException {
            super.delete(guid, true);
        }

        @Override
        public Collection<PictureFieldValue2> getPictures() {
            return mEditingContext.getDocument().getPictures();
        }
    }

    public static class DamagePictureEditor extends PictureEditorBase {
        public DamagePictureEditor(EditingContext context, String damageGuid, long flatCarId) {
            super(context, damageGuid, flatCarId);
        }

        @Override
        public void add(CapturedPhoto photo) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            Collection<PictureFieldValue2> pictures = getPictures();
            PictureFieldValue2 picture = null;

            // When the damage has no picture list yet, one is created and attached to the damage
            // so the new picture has somewhere to go. If the damage itself cannot be found, the
            // method returns without saving.
            if (pictures != null)
                picture = getPicture(photo.getGuid());
            else {
                DamageFieldValue2 damage = getDamage(mDamageGuid);
                if (damage == null)
                    return;
                pictures = new ArrayList<>();
                damage.setPictures(pictures);
            }

            if (picture == null) {
                picture = createPicture(photo);
                // New damage pictures record the damage guid they were added under.
                picture.setDamageId(mDamageGuid);
                pictures.add(picture);
            } else {
                picture.setComment(photo.getComment());
            }

            mEditingContext.saveDocument(true, false);
        }

        /**
         * Returns the first flat car record whose id equals flatCarId, or null when the document
         * has no records or none match.
         */
        private FlatCarRecord getFlatCarRecord(long flatCarId) {
            Collection<FlatCarRecord> record = mEditingContext.getDocument().getFlatCars();
            if (record != null) {
                for (FlatCarRecord flatCar : record)
                    if (flatCar.getFlatCarId().equals(flatCarId))
                        return flatCar;
            }
            return null;
        }

        /**
         * Finds the damage with the given guid on this editor's flat car record; null when either
         * the record or the damage is missing.
         */
        private DamageFieldValue2 getDamage(String damageGuid) {
            FlatCarRecord flatCar = getFlatCarRecord(mFlatCarId);
            if (flatCar == null)
                return null;
            Collection<DamageFieldValue2> damages = flatCar.getDamages();
            if (damages != null) {
                for (DamageFieldValue2 dmg : damages)
                    if (damageGuid.equals(dmg.getDamageId()))
                        return dmg;
            }
            return null;
        }

        @Override
        public Collection<PictureFieldValue2> getPictures() {
            DamageFieldValue2 damage = getDamage(mDamageGuid);
            // Null both when the damage is missing and when it has no pictures yet; add tells
            // these apart by looking the damage up again.
            return damage != null ? damage.getPictures() : null;
        }

        @Override
        public void addPictureComment(CapturedPhoto capturedPhoto) throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            Collection<PictureFieldValue2> pictures = getPictures();
            // Does nothing when the damage or its picture list is missing.
            if (pictures != null)
                super.addPictureComment(capturedPhoto, false);
        }

        @Override
        public void delete(String guid) throws SQLException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, ShortBufferException, InvalidKeyException {
            super.delete(guid, false);
        }
    }
}
