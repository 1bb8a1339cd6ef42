/*
 * Maps one bdi:PhoneBook element: its type, name and constraint attributes plus psf:ParameterDef
 * children, each describing one field. Because one class implements both the general and the group
 * phone book interfaces, every field getter is available on either kind. Each getter looks up the
 * first parameter definition with a given name and falls back to the caller's default when none is
 * found. setConstrained lets ConstrainedHelper push the address book's constraint down into a book
 * that has none, and the JSON form writes one key per parameter definition.
 */
package com.obvovan.mfc.phoenix.capabilities.model;

import com.obvovan.mfc.phoenix.XmlBase;
import com.obvovan.mfc.phoenix.capabilities.GeneralPhoneBookCaps;
import com.obvovan.mfc.phoenix.capabilities.GroupPhoneBookCaps;
import com.obvovan.mfc.phoenix.capabilities.PhoneNameCaps;
import com.obvovan.mfc.phoenix.capabilities.PhoneNumberCaps;
import com.obvovan.mfc.phoenix.capabilities.ScaleCaps;
import com.obvovan.mfc.phoenix.capabilities.types.Constrained;
import com.obvovan.mfc.phoenix.vcards.PhoneBookType;
import com.google.api.client.util.Key;

import collectionutil.EnumLookup;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bdi:PhoneBook of the address book, identified by its type and name attributes; its fields
 * are described by psf:ParameterDef children.
 */
public class BdiPhoneBook extends XmlBase implements GeneralPhoneBookCaps, GroupPhoneBookCaps {

    /**
     * Type and name are used together to pick the PhoneBookType; neither is used on its own.
     */
    @Key("@type")
    private String type;

    @Key("@name")
    private String name;

    @Key("@bdi:constrained")
    private String constrained;

    @Key("psf:ParameterDef")
    private List<PsfParameterDef> psfParameterDefList;

    /** Null when the type and name match no known phone book. */
    @Override
    public PhoneBookType getPhoneBookType() {
        return PhoneBookType.valueOf(name, type);
    }

    @Override
    public Constrained getConstrained() {
        return Constrained.nameValueOf(constrained);
    }

    public void setConstrained(Constrained value) {
        // Kept as the value's toString text, the same form ConstrainedHelper compares against its
        // list of names; value must not be null.
        constrained = value.toString();
    }

    private PsfParameterDef find(PsfParameterDefName parameter) {
        // Each field getter below goes through here and takes the first definition with the
        // requested name, as PsfParameterDef.findFirstOf returns it.
        return PsfParameterDef.findFirstOf(psfParameterDefList, parameter);
    }

    @Override
    public ScaleCaps getRecordIdCaps(ScaleCaps defValue) {
        PsfParameterDef def = find(PsfParameterDefName.RecordId);
        // The found PsfParameterDef is itself returned as the caps view, so that one class must
        // implement ScaleCaps, PhoneNameCaps and PhoneNumberCaps for these getters to compile.
        return def != null ? def : defValue;
    }

    @Override
    public PhoneNameCaps getNameCaps(PhoneNameCaps defValue) {
        PsfParameterDef def = find(PsfParameterDefName.Name);
        return def != null ? def : defValue;
    }

    @Override
    public PhoneNameCaps getSortStringCaps(PhoneNameCaps defValue) {
        PsfParameterDef def = find(PsfParameterDefName.SortString);
        return def != null ? def : defValue;
    }

    @Override
    public ScaleCaps getContactIndex(ScaleCaps defValue) {
        PsfParameterDef def = find(PsfParameterDefName.ContactIndex);
        return def != null ? def : defValue;
    }

    @Override
    public PhoneNumberCaps getPhoneNumberCaps(PhoneNumberCaps defValue) {
        PsfParameterDef def = find(PsfParameterDefName.PhoneNumber);
        // Example: a book with no PhoneNumber definition returns the caller's defValue, which may
        // itself be null.
        return def != null ? def : defValue;
    }

    @Override
    public ScaleCaps getEmailAddressCaps(ScaleCaps defValue) {
        PsfParameterDef def = find(PsfParameterDefName.EmailAddress);
        return def != null ? def : defValue;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = new JSONObject();
        PhoneBookType phoneBookType = getPhoneBookType();
        // An unrecognised type and name pair writes JSON null instead of failing.
        result.put(jsonKey(PhoneBookType.class), phoneBookType != null ? phoneBookType.name() : null);
        Constrained value = getConstrained();
        result.put(jsonKey(Constrained.class), value.isUnknown() ? null : value.name());
        if (psfParameterDefList != null) {
            for (PsfParameterDef def : psfParameterDefList) {
                // Each definition goes under a key derived from its raw name, so when two
                // definitions share a name, JSONObject.put leaves only the last one.
                result.put(jsonKey(def.getNameString()), EnumLookup.toJson(def));
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BdiPhoneBook)) return false;
        // super.equals must agree too, and the raw attribute strings are compared, so constraint
        // texts that differ in spelling make the books unequal.
        if (!super.equals(o)) return false;
        BdiPhoneBook that = (BdiPhoneBook) o;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (constrained != null ? !constrained.equals(that.constrained) : that.constrained != null) return false;
        return psfParameterDefList != null ? psfParameterDefList.equals(that.psfParameterDefList) : that.psfParameterDefList == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (constrained != null ? constrained.hashCode() : 0);
        result = 31 * result + (psfParameterDefList != null ? psfParameterDefList.hashCode() : 0);
        return result;
    }
}
