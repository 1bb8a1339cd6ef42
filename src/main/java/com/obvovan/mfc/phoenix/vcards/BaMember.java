/*
 * Models a member element whose own data is the ba:contact-id attribute, a string of four
 * period-separated parts: dial minor, phone-book name, id and index. The nested ContactId parses
 * that string, rebuilds it in toString, and can also be built from a phone-book type and numbers.
 * BaMember stores only the string form and turns it back into a ContactId on demand. The
 * constructors that take a ContactId or a Vcard, and setContactId, all write the attribute through
 * ContactId.toString.
 */
package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.PhoenixFormatException;
import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

public class BaMember extends XmlBase {


    public static class ContactId extends Vcard.ContactInfoBase {

        /**
         * Throws PhoenixFormatException on bad input instead of returning null, unlike
         * BaMember.getContactId, which reads the same format.
         */
        public static ContactId parse(String str) {
            return new ContactId(str);
        }

        private static final String PERIOD = ".";

        String dialMinor;
        String pbName;
        /**
         * -1 marks an unset id, and toString returns an empty result while it stays -1.
         */
        int id = -1;
        public ContactId() {}
        private ContactId(String contactId) {
            String[] params;

            if(contactId != null){
                // The period is escaped because split takes a regex. Example: x.y.12.3 splits into
                // x, y, 12 and 3, giving dialMinor x, pbName y, id 12 and index 3. split drops
                // trailing empty parts, so x.y.12. has three parts and is rejected.
                params = contactId.trim().split("\\" + PERIOD);
            }else {
                params = null;
            }

            // Null input, or any count other than four parts, fails before any field is set.
            if (params == null || params.length != 4) {
                throw new PhoenixFormatException("wrong contact id format");
            }
            try {
                this.dialMinor = params[0];
                this.pbName = params[1];
                // Non-numeric id or index text raises NumberFormatException, which is rethrown as
                // format3.
                this.id = Integer.parseInt(params[2]);
                this.setIndex(Integer.parseInt(params[3]));
            } catch (NullPointerException e) {
                throw new PhoenixFormatException("wrong contact id format1", e);
            } catch (IndexOutOfBoundsException e) {
                throw new PhoenixFormatException("wrong contact id format2", e);
            } catch (NumberFormatException e) {
                throw new PhoenixFormatException("wrong contact id format3", e);
            }
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            ContactId contactId = (ContactId) o;

            // Compares id, dial minor and phone-book name, leaving any other state to
            // super.equals. hashCode mixes the same three fields onto the superclass hash.
            if (getId() != contactId.getId()) return false;
            if (getDialMinor() != null ? !getDialMinor().equals(contactId.getDialMinor()) : contactId.getDialMinor() != null)
                return false;
            if (pbName != null ? !pbName.equals(contactId.pbName) : contactId.pbName != null) return false;

            return true;
        }
        public String getDialMinor() {
            return dialMinor;
        }
        public String getDialName() {
            return pbName;
        }
        public int getId() {
            return id;
        }

        @Override
        public int getIndex() {
            return super.getIndex();
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (getDialMinor() != null ? getDialMinor().hashCode() : 0);
            result = 31 * result + (pbName != null ? pbName.hashCode() : 0);
            result = 31 * result + getId();
            return result;
        }
        // toString()メソッド(フィールドの値で初期化したcontactIdの値をまとめる)
        //【戻値】
        // フィールドの値にpeliodを加えた文字列
        @Override
        public String toString() {

            // Returns an empty string as soon as one part is unset, meaning null text or a -1
            // number. Example: x, y, 12 and 3 give x.y.12.3, which parse reads back into equal
            // fields.
            String localDialMinor;
            if(this.dialMinor != null){
                localDialMinor = this.dialMinor + ContactId.PERIOD;
            }else {
                return "";
            }

            String localPbName;
            if(this.pbName != null){
                localPbName = localDialMinor + this.pbName + ContactId.PERIOD;
            }else {
                return "";
            }

            String localId;
            if(this.id != -1){
                localId = localPbName + String.valueOf(this.id) + ContactId.PERIOD;
            }else {
                return "";
            }

            String localIndex;
            if(this.getIndex() != -1){
                localIndex = localId + String.valueOf(this.getIndex());
            }else {
                return "";
            }
            return localIndex;
        }

        /**
         * Takes the dial minor from pbType.getType() and the phone-book name from
         * pbType.getName().
         */
        public ContactId(PhoneBookType pbType, int id, int index) {
            this.dialMinor = pbType.getType();
            this.pbName= pbType.getName();
            this.id = id;
            this.setIndex(index);
        }
    }

    /**
     * The field is public and holds text, and getContactId parses it on each call, so writing here
     * directly skips the format check.
     */
    @Key("@ba:contact-id")
    public String baContactId;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BaMember baMember = (BaMember) o;

        if (baContactId != null ? !baContactId.equals(baMember.baContactId) : baMember.baContactId != null)
            return false;

        return true;
    }
    /**
     * Parses leniently: unlike ContactId.parse, it does not trim and returns null instead of
     * throwing. A missing attribute or a part count other than four gives null, and a leading
     * space before x stays in dialMinor.
     */
    public ContactId getContactId() {
        if (this.baContactId == null) {
            return null;
        }
        String[] params = baContactId.split("\\" + ContactId.PERIOD);
        if (params.length != 4) {
            return null;
        }
        try {
            final ContactId cid = new ContactId();
            cid.dialMinor = params[0];
            cid.pbName = params[1];
            // A non-numeric id or index prints a stack trace and yields null.
            cid.id = Integer.parseInt(params[2]);
            cid.setIndex(Integer.parseInt(params[3]));
            return cid;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (baContactId != null ? baContactId.hashCode() : 0);
        return result;
    }

    public BaMember() {
    }

    public BaMember(ContactId contactId) {
        this.baContactId = contactId.toString();
    }

    /**
     * Throws IndexOutOfBoundsException when the vcard has no phone-book type or no contact info at
     * index. The id comes from the vcard, and the index is the argument.
     */
    public BaMember(Vcard vcard, int index) {
        PhoneBookType pbType = vcard.getPhoneBookType();
        Vcard.ContactInfoBase contactInfo = vcard.getContactInfo(index);
        int id = vcard.getId();
        if (contactInfo == null || pbType == null) {
            throw new IndexOutOfBoundsException("contact info not found in idx="+index+" of vcard id="+vcard.getId());
        }

        this.baContactId = new ContactId(pbType, id, index).toString();
    }

    /**
     * Returns this so calls can be chained; contactId must be non-null.
     */
    public BaMember setContactId(ContactId contactId) {
        this.baContactId = contactId.toString();
        return this;
    }

}
