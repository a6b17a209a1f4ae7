/*
 * Holds nine e-mail field settings on top of ControlConfigurationBase: hide and disable flags,
 * initial addresses, a question with its default answer, and optional-address hints. ORMLite
 * persists these fields, and they are also exchanged over SOAP. The SOAP accessors treat the
 * object as 18 positions: 0 to 8 are passed up to the base class, and 9 to 17 map to this class's
 * fields in declaration order. The constructor taking a SoapObject copies an incoming object
 * position by position through setProperty, so getPropertyCount, getProperty, setProperty and
 * getPropertyInfo must keep the same order.
 */
package com.jalrorel.www.MoDel.Entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Hashtable;

import ksoap2.generator.KSHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "tEmailControlConfiguration")
public class EmailControlConfiguration extends ControlConfigurationBase {

    @DatabaseField(columnName = "DisableEmailCC")
    private boolean mDisableEmailCC;

    @DatabaseField(columnName = "HideQuestion")
    private boolean mHideQuestion;

    @DatabaseField(columnName = "InitialEmail")
    private String mInitialEmail;

    @DatabaseField(columnName = "InitialEmailCC")
    private String mInitialEmailCC;

    @DatabaseField(columnName = "Question")
    private String mQuestion;

    @DatabaseField(columnName = "DefaultAnswerNo")
    private boolean mDefaultAnswerNo;

    @DatabaseField(columnName = "CCEmailOptionalHint")
    private boolean mCCEmailOptionalHint;

    @DatabaseField(columnName = "InitialEmailOptionalHint")
    private boolean mInitialEmailOptionalHint;

    @DatabaseField(columnName = "Hidden")
    private boolean mHidden;

    /**
     * Overwrites the SOAP element name and namespace fields inherited from SoapObject so instances
     * serialize under this type's name.
     */
    public EmailControlConfiguration() {
        name = "EmailControlConfiguration";
        namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
    }

    /**
     * Position i of the source goes to setProperty(i), up to min(source count, 18); a null source
     * leaves the object as the no-argument constructor built it.
     */
    public EmailControlConfiguration(SoapObject inObject) {
        this();
        if (inObject != null) {
            int inPropertyCount = inObject.getPropertyCount();
            int outPropertyCount = getPropertyCount();
            int propertyCount = Math.min(inPropertyCount, outPropertyCount);
            for (int index = 0; index < propertyCount; ++index) {
                setProperty(index, inObject.getProperty(index));
            }
        }
    }

    public void setDisableEmailCC(boolean disableEmailCC) {
        mDisableEmailCC = disableEmailCC;
    }

    public boolean getDisableEmailCC() {
        return mDisableEmailCC;
    }

    public void setHideQuestion(boolean hideQuestion) {
        mHideQuestion = hideQuestion;
    }

    public boolean getHideQuestion() {
        return mHideQuestion;
    }

    public void setInitialEmail(String initialEmail) {
        mInitialEmail = initialEmail;
    }

    public String getInitialEmail() {
        return mInitialEmail;
    }

    public void setInitialEmailCC(String initialEmailCC) {
        mInitialEmailCC = initialEmailCC;
    }

    public String getInitialEmailCC() {
        return mInitialEmailCC;
    }

    public void setQuestion(String question) {
        mQuestion = question;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setDefaultAnswerNo(boolean defaultanswerno) {
        mDefaultAnswerNo = defaultanswerno;
    }

    public boolean getDefaultAnswerNo() {
        return mDefaultAnswerNo;
    }

    public void setCCEmailOptionalHint(boolean ccEmailOptionalHint) {
        mCCEmailOptionalHint = ccEmailOptionalHint;
    }

    public boolean getCCEmailOptionalHint() {
        return mCCEmailOptionalHint;
    }

    public void setInitialEmailOptionalHint(boolean initialEmailOptionalHint) {
        mInitialEmailOptionalHint = initialEmailOptionalHint;
    }

    public boolean getInitialEmailOptionalHint() {
        return mInitialEmailOptionalHint;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public boolean getHidden() {
        return mHidden;
    }

    @Override
    public Object getProperty(int inIndex) {
        // Shifts the caller's position by this class's 9 and subtracts the fixed total of 18, so
        // newIndex = inIndex - 9. Example: inIndex 9 gives newIndex 0 and returns DisableEmailCC,
        // and inIndex 17 gives 8, which is Hidden. inIndex 3 gives newIndex -6, so the base class
        // receives index 12.
        int index = inIndex + getPropertyCount_EmailControlConfiguration();
        int newIndex = index - getPropertyCount();
        // Negative positions belong to the base class, which receives the shifted index rather
        // than inIndex.
        if (newIndex < 0) return super.getProperty(index);
        switch (newIndex) {
            case 0: {
                return mDisableEmailCC;
            }
            case 1: {
                return mHideQuestion;
            }
            case 2: {
                return mInitialEmail;
            }
            case 3: {
                return mInitialEmailCC;
            }
            case 4: {
                return mQuestion;
            }
            case 5: {
                return mDefaultAnswerNo;
            }
            case 6: {
                return mCCEmailOptionalHint;
            }
            case 7: {
                return mInitialEmailOptionalHint;
            }
            case 8: {
                return mHidden;
            }
            // Positions 18 and above reach this case and return null.
            default:
                return null;
        }
    }

    @Override
    public void setProperty(int inIndex, Object property) {
        // Uses the same mapping as getProperty, so the positions written here match the ones read
        // there.
        int index = inIndex + getPropertyCount_EmailControlConfiguration();
        int newIndex = index - getPropertyCount();
        if (newIndex < 0) { super.setProperty(index, property); return; }
        switch (newIndex) {
            case 0: {
                // Only a value whose text is exactly "true" sets the flag; null, "false", "True"
                // or "1" all give false, so a missing value clears the flag rather than leaving it
                // unchanged.
                mDisableEmailCC = property != null && "true".equals(property.toString());
                break;
            }
            case 1: {
                mHideQuestion = property != null && "true".equals(property.toString());
                break;
            }
            case 2: {
                // String fields are read through KSHelper.getString instead of a direct cast.
                mInitialEmail = KSHelper.getString(property);
                break;
            }
            case 3: {
                mInitialEmailCC = KSHelper.getString(property);
                break;
            }
            case 4: {
                mQuestion = KSHelper.getString(property);
                break;
            }
            case 5: {
                mDefaultAnswerNo = property != null && "true".equals(property.toString());
                break;
            }
            case 6: {
                mCCEmailOptionalHint = property != null && "true".equals(property.toString());
                break;
            }
            case 7: {
                mInitialEmailOptionalHint = property != null && "true".equals(property.toString());
                break;
            }
            case 8: {
                // Last own position (8, SOAP position 17); a new field has to be appended after
                // it, with the count of 9 and the total of 18 raised together.
                mHidden = property != null && "true".equals(property.toString());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int inIndex, Hashtable properties, PropertyInfo info) {
        // Same shift as getProperty. Each own position reports its field name, this class's
        // namespace and boolean.class or String.class, and positions past 17 leave info untouched.
        int index = inIndex + getPropertyCount_EmailControlConfiguration();
        int newIndex = index - getPropertyCount();
        if (newIndex < 0) { super.getPropertyInfo(index, properties, info); return; }
        switch (newIndex) {
            case 0: {
                info.name = "DisableEmailCC";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = boolean.class;
                break;
            }
            case 1: {
                info.name = "HideQuestion";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = boolean.class;
                break;
            }
            case 2: {
                info.name = "InitialEmail";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = String.class;
                break;
            }
            case 3: {
                info.name = "InitialEmailCC";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = String.class;
                break;
            }
            case 4: {
                info.name = "Question";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = String.class;
                break;
            }
            case 5: {
                info.name = "DefaultAnswerNo";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = boolean.class;
                break;
            }
            case 6: {
                info.name = "CCEmailOptionalHint";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = boolean.class;
                break;
            }
            case 7: {
                info.name = "InitialEmailOptionalHint";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = boolean.class;
                break;
            }
            case 8: {
                info.name = "Hidden";
                info.namespace = "http://www.ebbon-fleet.com/MoDel/Entities";
                info.type = boolean.class;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Number of fields this class adds; the switches above cover exactly cases 0 to 8.
     */
    private int getPropertyCount_EmailControlConfiguration() {
        return 9;
    }

    /**
     * Returns a fixed 18 instead of adding the base count. Any call to getPropertyCount on this
     * object gets 18, including calls from base-class code, and the copying constructor reads at
     * most 18 positions.
     */
    @Override
    public int getPropertyCount() {
        return 18;
    }
}
