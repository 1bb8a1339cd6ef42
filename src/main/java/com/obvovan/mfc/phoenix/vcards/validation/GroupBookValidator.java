/*
 * Checks a group card against group phone book capabilities and against the phone books its
 * entries point to. After the record id (new records only), name and sort string, it checks that
 * the group's linked address resolves to a known phone book with an id in range. It then walks
 * every member: each contact id must name a known book, and its id and index must fall inside that
 * book's limits. Linked books come from the top-level Capabilities, cached per call in an EnumMap.
 * Problems go to the inherited dispatchError, and most member errors move on to the next member.
 */
package com.obvovan.mfc.phoenix.vcards.validation;

import com.obvovan.mfc.phoenix.capabilities.Capabilities;
import com.obvovan.mfc.phoenix.capabilities.GeneralPhoneBookCaps;
import com.obvovan.mfc.phoenix.capabilities.GroupPhoneBookCaps;
import com.obvovan.mfc.phoenix.capabilities.PhoneBookCaps;
import com.obvovan.mfc.phoenix.capabilities.ScaleCaps;
import com.obvovan.mfc.phoenix.vcards.BaMember;
import com.obvovan.mfc.phoenix.vcards.PhoneBookType;
import com.obvovan.mfc.phoenix.vcards.Vcard;
import com.obvovan.mfc.phoenix.vcards.VcardGroup;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GroupBookValidator extends Validator {

    private final GroupPhoneBookCaps mCaps;
    private final Capabilities mCCaps;

    /**
     * caps_top is not null-checked here, but both link checks call getPhoneBook on it, so it must
     * be non-null once a card reaches them.
     */
    public GroupBookValidator(GroupPhoneBookCaps book, final Capabilities caps_top) {
        super(book);
        if (book == null) {throw new NullPointerException("args(caps)=null");}
        this.mCaps = book;
        this.mCCaps = caps_top;
    }

    @Override
    public void validate(final Vcard c) throws PhoneBookValidateException {
        validate(c, true);
    }

    @Override
    public void validate(final Vcard c, final boolean newRecord) throws PhoneBookValidateException {
        if (c == null) {return;}
        if (newRecord) {
            validateRecordId(c);
        }
        validateName(c);
        validateSortString(c);
        validateGroupLinkAddress(c);
        validateGroupMembers(c);
    }

    private void validateGroupMembers(final Vcard c) throws PhoneBookValidateException {
        List<BaMember> mList = c.getGroupMembers(null);
        // A null member list is reported as ContentsNeed and ends the member checks; an empty list
        // passes with no report.
        if (mList == null) {
            String msg = "email field is not supported.";
            PhoneBookValidateException e = new PhoneBookValidateException(c, PhoneBookValidateException.Field.GroupMembers, PhoneBookValidateException.Detail.ContentsNeed, msg);
            dispatchError(e);
            return;
        }
        Map<PhoneBookType, PhoneBookCaps> typemap = new EnumMap<>(PhoneBookType.class);
        for (BaMember ba:mList) {
            BaMember.ContactId contactid = ba.getContactId();
            // A missing contact id, or a missing type or name below, skips this member after
            // reporting, since the book lookup needs both.
            if (contactid == null) {
                String msg = "contact id=null";
                PhoneBookValidateException e = new PhoneBookValidateException(c, PhoneBookValidateException.Field.GroupMembers, PhoneBookValidateException.Detail.ContentsNeed, msg);
                dispatchError(e);
                continue;
            }

            String type = contactid.getDialMinor();
            String name = contactid.getDialName();
            if (type==null || name==null) {
                String msg = "contact id type/name=null";
                PhoneBookValidateException e = new PhoneBookValidateException(ba, PhoneBookValidateException.Field.GroupMembers, PhoneBookValidateException.Detail.ContentsNeed, msg);
                dispatchError(e);
                continue;
            }

            final PhoneBookType t = PhoneBookType.valueOf(name, type);
            // 取得できたcapsは電話帳種別ごとにキャッシュする
            PhoneBookCaps p = typemap.get(t);
            // Only found caps are cached, so a type with no book is looked up again for each
            // member naming it; the map lives only for this call.
            if (p == null) {
                p = mCCaps.getPhoneBook(t);
                if (p != null) {
                    typemap.put(t, p);
                }
            }

            if (p == null) {
                String msg = "contact id linked phonebook have not.";
                PhoneBookValidateException e = new PhoneBookValidateException(ba, PhoneBookValidateException.Field.GroupMembers, PhoneBookValidateException.Detail.WrongData, msg);
                dispatchError(e);
                continue;
            }

            // Id and index are checked independently, so one member can produce both OutOfRange
            // reports.
            if (!checkRangeId(p, contactid.getId())) {
                String msg = "out of range of contact-id linked record id. id=" + contactid.getId();
                PhoneBookValidateException e = new PhoneBookValidateException(ba, PhoneBookValidateException.Field.GroupMembers, PhoneBookValidateException.Detail.OutOfRange, msg);
                dispatchError(e);
            }

            if (!checkRangeIdx(p, contactid.getIndex())) {
                String msg = "out of range of contact-id linked record index. idx=" + contactid.getIndex();
                PhoneBookValidateException e = new PhoneBookValidateException(ba, PhoneBookValidateException.Field.GroupMembers, PhoneBookValidateException.Detail.OutOfRange, msg);
                dispatchError(e);
            }
        }
    }

    private boolean checkRangeId(PhoneBookCaps linkedBook, int id) {
        ScaleCaps idCaps = linkedBook.getRecordIdCaps(null);
        // A linked book with no record id caps accepts any id.
        if (idCaps == null) {
            return true;
        }
        int max = idCaps.getMaxValue(INVALID);
        // A missing minimum defaults to the maximum, so max 10 alone leaves only id 10 valid; with
        // min 1 and max 10, id 0 or 11 fails.
        int min = idCaps.getMinValue(max);
        return (id>=min && id<=max);
    }

    private boolean checkRangeIdx(PhoneBookCaps linkedBook, int idx) {
        // The linked book must be a GeneralPhoneBookCaps; any other PhoneBookCaps makes this cast
        // throw ClassCastException.
        ScaleCaps indexCaps = ((GeneralPhoneBookCaps)linkedBook).getContactIndex(null);
        if (indexCaps == null) {return true;}
        int max = indexCaps.getMaxValue(INVALID);
        int min = indexCaps.getMinValue(max);
        return (idx>=min && idx<=max);
    }

    private void validateGroupLinkAddress(final Vcard c) throws PhoneBookValidateException {
        VcardGroup.GroupLinkedAddress link = c.getGroupLinkedAddress(null);
        if (link == null) {
            String msg = "GroupLinkAddress is null.";
            PhoneBookValidateException e = new PhoneBookValidateException(c, PhoneBookValidateException.Field.GroupLinkAddress, PhoneBookValidateException.Detail.ContentsNeed, msg);
            dispatchError(e);
            return;
        }
        // The link's name and type select the destination book; an unknown book is WrongData with
        // the address text in the message, such as "gla=A.B.7".
        PhoneBookType t = PhoneBookType.valueOf(link.getName(), link.getType());
        PhoneBookCaps pb = mCCaps.getPhoneBook(t);
        if (pb == null) {
            String msg = "link destination phonebooktype not found " + " gla=" + link.toString();
            PhoneBookValidateException e = new PhoneBookValidateException(c, PhoneBookValidateException.Field.GroupLinkAddress, PhoneBookValidateException.Detail.WrongData, msg);
            dispatchError(e);
            return;
        }
        ScaleCaps idcaps = pb.getRecordIdCaps(null);
        // Without record id caps the linked id is not range-checked.
        if (idcaps == null) {return;}

        int max = idcaps.getMaxValue(INVALID);
        int min = idcaps.getMinValue(max);
        int id = link.getId();
        // Example: id caps 1 to 5 and link "A.B.7" report "id out of range gla=A.B.7".
        if (!(id>=min && id<=max)) {
            String msg = "id out of range" + " gla=" + link.toString();
            PhoneBookValidateException e = new PhoneBookValidateException(c, PhoneBookValidateException.Field.GroupLinkAddress, PhoneBookValidateException.Detail.WrongData, msg);
            dispatchError(e);
        }
    }
}
