/*
 * Models a fax capability element read from XML through @Key bindings: a raw constrained attribute
 * plus a list of property children. Callers reach it through FaxCaps, which turns the attribute
 * into a Constrained value and looks up the received-fax limit among the properties, and through
 * toJSONObject, which summarises both.
 */
package com.obvovan.mfc.phoenix.capabilities.model;

import com.obvovan.mfc.phoenix.XmlBase;
import com.obvovan.mfc.phoenix.capabilities.FaxCaps;
import com.obvovan.mfc.phoenix.capabilities.types.Constrained;
import com.google.api.client.util.Key;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BdiFax extends XmlBase implements FaxCaps {

    @Key("@bdi:constrained")
    private String constrained;

    @Key("psf:Property")
    List<PsfProperty> psfPropertyList;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BdiFax)) return false;
        // Equality first requires the XmlBase part to match, then compares the property list and
        // the parsed constraint.
        if (!super.equals(o)) return false;

        BdiFax bdiFax = (BdiFax) o;

        if (getPsfPropertyList() != null ? !getPsfPropertyList().equals(bdiFax.getPsfPropertyList()) : bdiFax.getPsfPropertyList() != null)
            return false;
        return getConstrained() != null ? getConstrained().equals(bdiFax.getConstrained()) : bdiFax.getConstrained() == null;

    }

    @Override
    public Constrained getConstrained() {
        return Constrained.nameValueOf(constrained);
    }

    public List<PsfProperty> getPsfPropertyList() {
        return psfPropertyList;
    }

    @Override
    public int getReceivedFaxMaxCount(int defValue) {
        if (psfPropertyList != null) {
            // Takes the first property with this name; a null list or a missing property both fall
            // back to defValue.
            PsfProperty property = PsfProperty.findFirstOf(psfPropertyList, "bdi:ReceivedFaxMaxCount");
            if (property != null) {
                return property.getPsfValueInt(defValue);
            }
        }

        return defValue;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (getPsfPropertyList() != null ? getPsfPropertyList().hashCode() : 0);
        result = 31 * result + (getConstrained() != null ? getConstrained().hashCode() : 0);
        return result;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject result = new JSONObject();

        // Passing -1 makes an absent limit appear as -1 in the JSON.
        result.put(jsonKey("ReceivedFaxMaxCount"), getReceivedFaxMaxCount(-1));

        Constrained value = getConstrained();
        // An unknown constraint is put as null, and org.json then leaves the key out.
        result.put(jsonKey(Constrained.class), value.isUnknown() ? null : value.name());

        return result;
    }
}
