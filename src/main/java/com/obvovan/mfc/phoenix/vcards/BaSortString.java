/*
 * Maps an element's text content to value. equals and hashCode compare that text after
 * super.equals, so two instances with null text are equal when their base part is.
 */
package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

/**
 * The text a record is sorted by.
 */
public class BaSortString extends XmlBase {

    /**
     * text() binds the character content, not a child element.
     */
    @Key("text()")
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaSortString)) return false;
        if (!super.equals(o)) return false;
        BaSortString that = (BaSortString) o;
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (value != null ? value.hashCode() : 0);
    }
}
