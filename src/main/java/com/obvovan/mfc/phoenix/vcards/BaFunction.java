/*
 * Holds an e-mail entry's ba:mail and ba:ifax child elements and gives value equality over them.
 * equals first requires the same type and super.equals, then compares both children null-safely.
 * hashCode folds the same two fields in, so equal objects hash alike.
 */
package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

/**
 * What an e-mail entry is used for: scan to mail and internet fax settings.
 */
public class BaFunction extends XmlBase {

    @Key("ba:mail")
    private BaMail mail;

    @Key("ba:ifax")
    private BaIfax ifax;

    public BaMail getMail() {
        return mail;
    }

    public void setMail(BaMail value) {
        mail = value;
    }

    public BaIfax getIfax() {
        return ifax;
    }

    public void setIfax(BaIfax value) {
        ifax = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaFunction)) return false;
        if (!super.equals(o)) return false;
        BaFunction that = (BaFunction) o;
        // Two null children count as equal; a null on one side only does not.
        if (mail != null ? !mail.equals(that.mail) : that.mail != null) return false;
        return ifax != null ? ifax.equals(that.ifax) : that.ifax == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mail != null ? mail.hashCode() : 0);
        result = 31 * result + (ifax != null ? ifax.hashCode() : 0);
        return result;
    }
}
