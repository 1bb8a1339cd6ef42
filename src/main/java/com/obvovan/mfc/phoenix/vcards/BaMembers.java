/*
 * Holds the ba:member elements of a group record as a list, which is null until one is set. equals
 * and hashCode compare the list element by element after super.equals, with null equal only to
 * null.
 */
package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * The members of a group record.
 */
public class BaMembers extends XmlBase {

    @Key("ba:member")
    private List<BaMember> member;

    public List<BaMember> getMember() {
        return member;
    }

    public void setMember(List<BaMember> value) {
        member = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaMembers)) return false;
        if (!super.equals(o)) return false;
        BaMembers that = (BaMembers) o;
        return member != null ? member.equals(that.member) : that.member == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (member != null ? member.hashCode() : 0);
    }
}
