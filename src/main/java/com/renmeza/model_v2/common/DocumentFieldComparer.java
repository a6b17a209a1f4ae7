/*
 * Decides whether two form field values hold the same content. The public equals rejects null
 * mismatches and differing runtime classes, then casts both values to one of eight value types and
 * calls that type's private overload, which compares its getters one by one. Those overloads rely
 * on null-safe helpers for strings, dates, numbers, DateTimeLocal and RecordedDriverDetailsShown.
 * In each helper, two nulls count as equal and one null as different.
 */
package com.renmeza.model_v2.common;

import com.jalrorel.www.MoDel.Entities.BoolFieldValue2;
import com.jalrorel.www.MoDel.Entities.DamageFieldValue2;
import com.jalrorel.www.MoDel.Entities.DateTimeFieldValue2;
import com.jalrorel.www.MoDel.Entities.DateTimeLocal;
import com.jalrorel.www.MoDel.Entities.EmailFieldValue2;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.NoteFieldValue2;
import com.jalrorel.www.MoDel.Entities.PictureFieldValue2;
import com.jalrorel.www.MoDel.Entities.RecordedDriverDetailsShown;
import com.jalrorel.www.MoDel.Entities.SignatureFieldValue2;
import com.jalrorel.www.MoDel.Entities.StringFieldValue2;

import java.util.Date;

public class DocumentFieldComparer
{
    /**
     * Both null gives true and one null gives false; a type not listed below gives false even when
     * both arguments are the same instance.
     */
    public static boolean equals(FieldValueBase2 fieldValue1, FieldValueBase2 fieldValue2)
    {
        if (fieldValue1 == null && fieldValue2 == null)
            return true;

        if (fieldValue1 == null || fieldValue2 == null)
            return false;

        // Requires an exact class match, so a subclass instance never equals a parent-class
        // instance and the casts below cannot fail.
        if (fieldValue1.getClass() != fieldValue2.getClass())
            return false;

        // The first matching instanceof picks the overload, so a type listed earlier wins over any
        // supertype listed after it.
        if (fieldValue1 instanceof NoteFieldValue2)
            return equals((NoteFieldValue2)fieldValue1, (NoteFieldValue2)fieldValue2);
        else if (fieldValue1 instanceof StringFieldValue2)
            return equals((StringFieldValue2)fieldValue1, (StringFieldValue2)fieldValue2);
        else if (fieldValue1 instanceof BoolFieldValue2)
            return equals((BoolFieldValue2)fieldValue1, (BoolFieldValue2)fieldValue2);
        else if (fieldValue1 instanceof DamageFieldValue2)
            return equals((DamageFieldValue2)fieldValue1, (DamageFieldValue2)fieldValue2);
        else if (fieldValue1 instanceof DateTimeFieldValue2)
            return equals((DateTimeFieldValue2)fieldValue1, (DateTimeFieldValue2)fieldValue2);
        else if (fieldValue1 instanceof EmailFieldValue2)
            return equals((EmailFieldValue2)fieldValue1, (EmailFieldValue2)fieldValue2);
        else if (fieldValue1 instanceof PictureFieldValue2)
            return equals((PictureFieldValue2)fieldValue1, (PictureFieldValue2)fieldValue2);
        else if (fieldValue1 instanceof SignatureFieldValue2)
            return equals((SignatureFieldValue2)fieldValue1, (SignatureFieldValue2)fieldValue2);
        else
            return false;
    }

    /**
     * Example: null and null give true, null and "" give false, and "a" and "a" give true through
     * String.equals.
     */
    private static boolean equals(String val1, String val2)
    {
        if (val1 == null)
        {
            if (val2 == null)
                return true;
            else
                return false;
        }
        else
        {
            if (val2 == null)
                return false;
            else
                return val1.equals(val2);
        }
    }

    /**
     * Date.equals compares millisecond times, so two Date objects for the same instant match.
     */
    private static boolean equals(Date val1, Date val2)
    {
        if (val1 == null)
        {
            if (val2 == null)
                return true;
            else
                return false;
        }
        else
        {
            if (val2 == null)
                return false;
            else
                return val1.equals(val2);
        }
    }

    /**
     * Compares by value through Long.equals, so equal numbers match even as distinct boxed
     * objects, which == would not guarantee.
     */
    private static boolean equals(Long val1, Long val2)
    {
        if (val1 == null)
        {
            if (val2 == null)
                return true;
            else
                return false;
        }
        else
        {
            if (val2 == null)
                return false;
            else
                return val1.equals(val2);
        }
    }

    /**
     * Same value comparison as the Long helper, through Integer.equals.
     */
    private static boolean equals(Integer val1, Integer val2)
    {
        if (val1 == null)
        {
            if (val2 == null)
                return true;
            else
                return false;
        }
        else
        {
            if (val2 == null)
                return false;
            else
                return val1.equals(val2);
        }
    }

    /**
     * Float.equals compares bit patterns: NaN matches NaN, while 0.0f and -0.0f differ.
     */
    private static boolean equals(Float val1, Float val2)
    {
        if (val1 == null)
        {
            if (val2 == null)
                return true;
            else
                return false;
        }
        else
        {
            if (val2 == null)
                return false;
            else
                return val1.equals(val2);
        }
    }

    /**
     * Both the date-time and the offset in minutes must match, so one instant recorded with two
     * different offsets counts as different.
     */
    private static boolean equals(DateTimeLocal val1, DateTimeLocal val2)
    {
        if (val1 == null)
        {
            if (val2 == null)
                return true;
            else
                return false;
        }
        else
        {
            if (val2 == null)
                return false;
            else
                return  equals(val1.getDateTime(), val2.getDateTime()) &&
                        equals(val1.getOffsetMinutes(), val2.getOffsetMinutes());
        }
    }

    /**
     * Unlike the other helpers, a null second argument with a non-null first is left to that
     * class's own equals.
     */
    private static boolean equals(RecordedDriverDetailsShown val1, RecordedDriverDetailsShown val2)
    {
        if (val1 == null)
        {
            if (val2 == null)
                return true;
            else
                return false;
        }
        else
        {
            return val1.equals(val2);
        }
    }

    /**
     * Only the value is compared.
     */
    private static boolean equals(StringFieldValue2 fieldValue1, StringFieldValue2 fieldValue2)
    {
        return equals(fieldValue1.getValue(), fieldValue2.getValue());
    }

    /**
     * All five properties must match; the chain returns false at the first one that differs.
     */
    private static boolean equals(NoteFieldValue2 fieldValue1, NoteFieldValue2 fieldValue2)
    {
        if (!equals(fieldValue1.getValue(), fieldValue2.getValue()))
            return false;
        else if (!equals(fieldValue1.getFormName(), fieldValue2.getFormName()))
            return false;
        else if (!equals(fieldValue1.getSectionName(), fieldValue2.getSectionName()))
            return false;
        else if (!equals(fieldValue1.getUserName(), fieldValue2.getUserName()))
            return false;
        else if (!equals(fieldValue1.getCaptureDate(), fieldValue2.getCaptureDate()))
            return false;
        else
            return true;
    }

    private static boolean equals(BoolFieldValue2 fieldValue1, BoolFieldValue2 fieldValue2)
    {
        return  fieldValue1.getValue() == fieldValue2.getValue();
    }

    /**
     * Value and offset must both match.
     */
    private static boolean equals(DateTimeFieldValue2 fieldValue1, DateTimeFieldValue2 fieldValue2)
    {
        return  equals(fieldValue1.getValue(), fieldValue2.getValue()) &&
                equals(fieldValue1.getOffset(), fieldValue2.getOffset());
    }

    /**
     * The copy flag, the five ids and both coordinates must all match.
     */
    private static boolean equals(DamageFieldValue2 fieldValue1, DamageFieldValue2 fieldValue2)
    {
        return  fieldValue1.getIsCopy() == fieldValue2.getIsCopy() &&
                equals(fieldValue1.getDamageId(), fieldValue2.getDamageId()) &&
                equals(fieldValue1.getDamagePrototypeId(), fieldValue2.getDamagePrototypeId()) &&
                equals(fieldValue1.getFlatCarId(), fieldValue2.getFlatCarId()) &&
                equals(fieldValue1.getFlatCarPartId(), fieldValue2.getFlatCarPartId()) &&
                equals(fieldValue1.getFlatCarRegionId(), fieldValue2.getFlatCarRegionId()) &&
                equals(fieldValue1.getPositionX(), fieldValue2.getPositionX()) &&
                equals(fieldValue1.getPositionY(), fieldValue2.getPositionY());
    }

    /**
     * Nine properties must all match, the first two compared with == and the rest through this
     * class's overloads; evaluation stops at the first difference.
     */
    private static boolean equals(PictureFieldValue2 fieldValue1, PictureFieldValue2 fieldValue2)
    {
        return  fieldValue1.getIsReadOnly() == fieldValue2.getIsReadOnly() &&
                fieldValue1.getCRC() == fieldValue2.getCRC() &&
                equals(fieldValue1.getCaptureDate(), fieldValue2.getCaptureDate()) &&
                equals(fieldValue1.getComment(), fieldValue2.getComment()) &&
                equals(fieldValue1.getDamageId(), fieldValue2.getDamageId()) &&
                equals(fieldValue1.getFileName(), fieldValue2.getFileName()) &&
                equals(fieldValue1.getFileSize(), fieldValue2.getFileSize()) &&
                equals(fieldValue1.getGuid(), fieldValue2.getGuid()) &&
                equals(fieldValue1.getImageKey(), fieldValue2.getImageKey());
    }

    /**
     * The disabled flag and both the email and CC addresses must match.
     */
    private static boolean equals(EmailFieldValue2 fieldValue1, EmailFieldValue2 fieldValue2)
    {
        return fieldValue1.getDisabled() == fieldValue2.getDisabled() &&
                equals(fieldValue1.getEmail(), fieldValue2.getEmail()) &&
                equals(fieldValue1.getEmailCC(), fieldValue2.getEmailCC());
    }

    private static boolean equals(SignatureFieldValue2 fieldValue1, SignatureFieldValue2 fieldValue2)
    {
        // Returns false when exactly one side has an email and compares the two when both do; two
        // null emails fall through to the checks below.
        if (fieldValue1.getEmail() == null && fieldValue2.getEmail() != null)
            return false;
        else  if (fieldValue2.getEmail() == null && fieldValue1.getEmail() != null)
            return false;
        else if (fieldValue1.getEmail() != null && fieldValue2.getEmail() != null)
            if (!equals(fieldValue1.getEmail(), fieldValue2.getEmail()))
                return false;

        // Every remaining property, including the encoded image and the recorded driver details,
        // must also match.
        return  fieldValue1.getIsSignedOnBehalfOf() == fieldValue2.getIsSignedOnBehalfOf() &&
                equals(fieldValue1.getCaptureDate(), fieldValue2.getCaptureDate()) &&
                equals(fieldValue1.getCaptureDateOffset(), fieldValue2.getCaptureDateOffset()) &&
                equals(fieldValue1.getEncodedImage(), fieldValue2.getEncodedImage()) &&
                equals(fieldValue1.getPersonName(), fieldValue2.getPersonName()) &&
                equals(fieldValue1.getSignedForBy(), fieldValue2.getSignedForBy()) &&
                equals(fieldValue1.getRecordedDriverDetailsShown(), fieldValue2.getRecordedDriverDetailsShown());
    }
}
