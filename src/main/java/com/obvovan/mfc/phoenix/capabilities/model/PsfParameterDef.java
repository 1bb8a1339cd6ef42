package com.obvovan.mfc.phoenix.capabilities.model;

import com.obvovan.mfc.phoenix.XmlBase;
import com.obvovan.mfc.phoenix.capabilities.PhoneNameCaps;
import com.obvovan.mfc.phoenix.capabilities.PhoneNumberCaps;
import com.obvovan.mfc.phoenix.capabilities.ScaleCaps;
import com.obvovan.mfc.phoenix.capabilities.types.CharacterType;
import com.google.api.client.util.Key;

import collectionutil.EnumLookup;
import collectionutil.NameFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PsfParameterDef.
 */
public class PsfParameterDef extends PsfName implements ScaleCaps, PhoneNumberCaps, PhoneNameCaps {

    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------

    /**
     * Find all named in list.
     *
     * @param list the list
     * @param name the name
     * @return the list
     */
    public static List<PsfParameterDef> findAll(List<PsfParameterDef> list, PsfParameterDefName name) {
        // Null list or null name gives null, not an empty list, so callers must null-check before
        // iterating.
        List<PsfParameterDef> result = null;
        if ((list != null) && (name != null)) {
        	// The enum's toString gives the qualified XML name (for example "bdi:Name"), not the
        	// constant's identifier, and that is what gets matched.
        	result = EnumLookup.filter(list,
                    new NameFilter<PsfParameterDef>(name.toString()));
        }
        return result;
    }

    /**
     * Find all named in list and return the first one, or null.
     *
     * @param list the list
     * @param name the name
     * @return the parameter def
     */
    public static PsfParameterDef findFirstOf(List<PsfParameterDef> list, PsfParameterDefName name) {
        PsfParameterDef result = null;
        // findAll handles null arguments, so this method returns null for null input and for no
        // match alike.
        List<PsfParameterDef> params = findAll(list, name);
        if ((params != null) && (params.size() != 0)) {
            result = params.get(0);
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // XML members
    // -------------------------------------------------------------------------

    /** The psf property list. */
    @Key("psf:Property")
    private List<PsfProperty> psfPropertyList = new ArrayList<PsfProperty>();

    // -------------------------------------------------------------------------
    // Equality
    // -------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof PsfParameterDef))
            return false;
        if (!super.equals(obj))
            return false;
        PsfParameterDef other = (PsfParameterDef) obj;
        if (psfPropertyList == null) {
            if (other.psfPropertyList != null)
                return false;
        } else if (!psfPropertyList.equals(other.psfPropertyList))
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((psfPropertyList == null) ? 0 : psfPropertyList.hashCode());
        return result;
    }

    // -------------------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------------------

    /**
     * Gets a property list bdi:CharacterType record entry.
     *
     * @return the character type
     */
    @Override
    public CharacterType getCharacterType() {
        CharacterType result = CharacterType.UNKNOWN;
        String typeName = getPropertyListStringValue("bdi:CharacterType", null);
        if (typeName == null) {
            return result;
        }
        // An unmatched string is handled by nameValueOf, not by the UNKNOWN default set above,
        // which covers only a missing entry.
        return CharacterType.nameValueOf(typeName);
    }

    /**
     * Gets a property list psf:DefaultValue record entry.
     *
     * @param defValue the def value
     * @return the default value
     */
    @Override
    public int getDefaultValue(int defValue) {
        return getPropertyListIntValue("psf:DefaultValue", defValue);
    }

    /**
     * Gets a property list psf:MaxLength record entry.
     *
     * @param defValue the def value
     * @return the max length
     */
    @Override
    public int getMaxLength(int defValue) {
        return getPropertyListIntValue("psf:MaxLength", defValue);
    }

    /**
     * Gets a property list psf:MaxValue record entry.
     *
     * @param defValue the def value
     * @return the max value
     */
    @Override
    public int getMaxValue(int defValue) {
        return getPropertyListIntValue("psf:MaxValue", defValue);
    }

    /**
     * Gets a property list psf:MinLength record entry.
     *
     * @param defValue the def value
     * @return the min length
     */
    @Override
    public int getMinLength(int defValue) {
        return getPropertyListIntValue("psf:MinLength", defValue);
    }

    /**
     * Gets a property list psf:MinValue record entry.
     *
     * @param defValue the def value
     * @return the min value
     */
    @Override
    public int getMinValue(int defValue) {
        return getPropertyListIntValue("psf:MinValue", defValue);
    }

    /**
     * Gets a property list name enum.
     *
     * @return the name enum
     */
    public PsfParameterDefName getNameEnum() {
        PsfParameterDefName result = PsfParameterDefName.UNKNOWN;
        // The loop matches the qualified XML form returned by toString. UNKNOWN's empty string
        // matches only an empty name, and that still gives UNKNOWN.
        if (name != null) {
            for (PsfParameterDefName item: PsfParameterDefName.values()) {
                if (item.toString().equals(name)) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Gets a property list bdi:PBXSymbol record entry.
     *
     * @param defValue the def value
     * @return the PBX symbol
     */
    @Override
    public String getPBXSymbol(String defValue) {
        return getPropertyListStringValue("bdi:PBXSymbol", defValue);
    }

    /**
     * Gets a property list bdi:PauseSymbol record entry.
     *
     * @param defValue the def value
     * @return the pause symbol
     */
    @Override
    public String getPauseSymbol(String defValue) {
        return getPropertyListStringValue("bdi:PauseSymbol", defValue);
    }

    /**
     * Gets the property list.
     *
     * @return the property list
     */
    List<PsfProperty> getPsfPropertylist() {
        return psfPropertyList;
    }

    /**
     * Gets a property list record entry.
     *
     * @param subName the sub name
     * @param defValue the def value
     * @return the property list int value
     */
    private int getPropertyListIntValue(String subName, int defValue) {
        // A null list can still arrive if the XML binding replaces the initial empty list, so this
        // check is kept.
        if (psfPropertyList != null) {
            PsfProperty value = PsfProperty.findFirstOf(psfPropertyList, subName);
            if (value != null) {
                // Returns defValue when the property exists but has no value, or a value that is
                // not xs:integer or not parseable.
                return value.getPsfValueInt(defValue);
            }
        }
        return defValue;
    }

    /**
     * Gets a property list record entry.
     *
     * @param subName the sub name
     * @param defValue the def value
     * @return the property list string value
     */
    private String getPropertyListStringValue(String subName, String defValue) {
        if (psfPropertyList != null) {
            PsfProperty value = PsfProperty.findFirstOf(psfPropertyList, subName);
            if (value != null) {
                return value.getPsfValueString(defValue);
            }
        }
        return defValue;
    }

    // ----------------------------------------------------------------------
    // JSONable
    // ----------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.obvovan.mfc.phoenix.capabilities.model.PsfName#toJSONObject()
     */
	@Override
	public JSONObject toJSONObject() throws JSONException {

		JSONObject result = super.toJSONObject();

		// CharacterType is optional, so it is written as null when unknown
		CharacterType characterType = getCharacterType();

		// -1 is the sentinel for "absent", so a real stored value of -1 is also written as null.
		// For example, MinValue -1 becomes null.
		result.put(XmlBase.jsonKey("MaxLength"), EnumLookup.nullIfEqual(getMaxLength(-1), -1));
		result.put(XmlBase.jsonKey("MinLength"), EnumLookup.nullIfEqual(getMinLength(-1), -1));
		result.put(XmlBase.jsonKey("MaxValue"),  EnumLookup.nullIfEqual(getMaxValue(-1),  -1));
		result.put(XmlBase.jsonKey("MinValue"),  EnumLookup.nullIfEqual(getMinValue(-1),  -1));
		result.put(XmlBase.jsonKey("DefaultValue"),  EnumLookup.nullIfEqual(getDefaultValue(-1),  -1));
		result.put(XmlBase.jsonKey("PBXSymbol"), getPBXSymbol(null));
		result.put(XmlBase.jsonKey("PauseSymbol"), getPauseSymbol(null));
		// A missing or unrecognised character type is written as null rather than as "UNKNOWN".
		result.put(XmlBase.jsonKey(CharacterType.class), characterType.isUnknown() ? null : characterType.name());
		// This writes the enum constant's identifier (for example "PhoneNumber"), not the
		// qualified XML name held in nameValue.
		result.put("name", PsfParameterDefName.nameValueOf(super.getNameString()).name());

		// Returning null for an empty object lets callers drop empty entries. Since "name" is
		// always put just above, result is never empty at this point.
		return result.length() > 0 ? result : null;

	}
}
