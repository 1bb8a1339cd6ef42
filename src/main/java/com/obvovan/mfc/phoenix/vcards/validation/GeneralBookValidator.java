/*
 * Checks a contact card against the capabilities of a general phone book and reports each problem
 * through the inherited dispatchError. validate runs the record id check for new records, then
 * name, sort string, every email, every telephone entry, and last a combined index check across
 * telephones and emails. Each check reads its limits from the GeneralPhoneBookCaps given to the
 * constructor. A missing capability is either reported as NoSupport or replaced by INVALID as the
 * bound.
 */
package com.obvovan.mfc.phoenix.vcards.validation;

import com.obvovan.mfc.phoenix.capabilities.GeneralPhoneBookCaps;
import com.obvovan.mfc.phoenix.capabilities.ScaleCaps;
import com.obvovan.mfc.phoenix.vcards.BaIfax;
import com.obvovan.mfc.phoenix.vcards.BaMail;
import com.obvovan.mfc.phoenix.vcards.Vcard;

import java.util.ArrayList;
import java.util.List;

public class GeneralBookValidator extends Validator {

    private final GeneralPhoneBookCaps mCaps;

    public GeneralBookValidator(GeneralPhoneBookCaps books) {
        super(books);
        // A null caps object is rejected because every later check dereferences mCaps.
        if (books == null) {throw new NullPointerException("args(caps)=null");}
        this.mCaps = books;
    }

    @Override
    public void validate(final Vcard vc) throws PhoneBookValidateException {
        validate(vc, true);
    }

    @Override
    public void validate(final Vcard vc, final boolean newRecord) throws PhoneBookValidateException {
        // A null card passes without any report.
        if (vc == null) {return;}
        // The record id is only checked for new records; existing records skip it.
        if (newRecord) {
            validateRecordId(vc);
        }
        validateName(vc);

        validateSortString(vc);
        validateEmail(vc);
        validateTel(vc);

        validateContactIndex(vc);
    }

    private void validateEmail(final Vcard vc) throws PhoneBookValidateException {
        List<Vcard.Email> emailList = vc.getEmail();
        if (emailList == null) {return;}
        for (Vcard.Email email : emailList) {
            if (email == null) { continue; }
            validateEmail(email);
        }
    }

    private void validateEmail(final Vcard.Email email) throws PhoneBookValidateException {
        if (email == null) { return; }
        String address = email.getAddress(null);
        BaMail mail = email.getEmailSettings(null);
        BaIfax ifax = email.getIfaxSettings(null);
        ScaleCaps scalecaps = mCaps.getEmailAddressCaps(null);
        ScaleCaps indexcaps = mCaps.getContactIndex(null);

        // With no email address caps, any address, mail settings or fax settings on the entry is
        // reported as NoSupport; an entry with none of them goes on to the index check.
        if (scalecaps == null) {
            if (address != null || mail != null || ifax != null) {
                String msg = "email field is not supported.";
                PhoneBookValidateException e = new PhoneBookValidateException(email, PhoneBookValidateException.Field.Email, PhoneBookValidateException.Detail.NoSupport, msg);
                dispatchError(e);
                return;
            }
        } else {
            // With caps present, mail or fax settings without an address are WrongData.
            if (address == null) {
                if (mail != null || ifax != null) {
                    String msg = "email address not have";
                    PhoneBookValidateException e = new PhoneBookValidateException(email, PhoneBookValidateException.Field.Email, PhoneBookValidateException.Detail.WrongData, msg);
                    dispatchError(e);
                    return;
                }
            }
        }
        int i = email.getIndex();
        // With no index caps both bounds become INVALID, so only an index equal to INVALID passes;
        // a missing minimum defaults to the maximum. Example: min 1, max 4 and index 5 report "out
        // of index: min:1 max:4 this:5" as OutOfRange.
        int max = indexcaps != null ? indexcaps.getMaxValue(INVALID) : INVALID;
        int min = indexcaps != null ? indexcaps.getMinValue(max) : max;
        if (i < min || i > max) {
            String msg = "out of index: min:" + min + " max:" + max + " this:" + i;
            PhoneBookValidateException e = new PhoneBookValidateException(email, PhoneBookValidateException.Field.Index, PhoneBookValidateException.Detail.OutOfRange, msg);
            dispatchError(e);
        }

        // An address reaching the length check implies scalecaps is non-null, since a null caps
        // with an address already stopped above after the NoSupport report.
        if (address == null) { return; }
        int len = address.length();
        int maxLength = scalecaps.getMaxLength(INVALID);
        if (len > maxLength) {
            String msg = "out of length: this.len=" + len + "> caps.len=" + maxLength;
            PhoneBookValidateException e = new PhoneBookValidateException(email, PhoneBookValidateException.Field.Email, PhoneBookValidateException.Detail.OutOfRange, msg);
            dispatchError(e);
            return;
        }
    }

    private void validateTel(final Vcard vc) throws PhoneBookValidateException {
        List<Vcard.Tel> telList = vc.getTel();
        if (telList == null) {return;}
        for (Vcard.Tel tel : telList) {
            if (tel == null) { continue; }
            validateTel(tel);
        }
    }

    private void validateTel(final Vcard.Tel tel) throws PhoneBookValidateException {
        if (tel == null) { return; }
        // 番号、番号インデックスキャプスはいずれもnull以外=> 問題なし
        // そうでない場合はno supportエラーとなる
        ScaleCaps telcaps = mCaps.getPhoneNumberCaps(null);
        ScaleCaps indexcaps = mCaps.getContactIndex(null);
        // Both caps are required; if either is missing the entry gets one NoSupport report and no
        // other check runs for it.
        if (telcaps != null && indexcaps != null) {
            int i = tel.getIndex();
            int max = indexcaps.getMaxValue(INVALID);
            int min = indexcaps.getMinValue(max);
            // An index error does not stop the method, so the number is still checked and both
            // problems can be reported.
            if (i < min || i > max) {
                String msg = "out of index: min:" + min + " max:" + max + " this:" + i;
                PhoneBookValidateException e = new PhoneBookValidateException(tel, PhoneBookValidateException.Field.Index, PhoneBookValidateException.Detail.OutOfRange, msg);
                dispatchError(e);
            }

            String number = tel.getNumber(null);
            // A null number ends the checks here, since the length check below needs it.
            if (number == null) {
                String msg = "telnumber is blank";
                PhoneBookValidateException e = new PhoneBookValidateException(tel, PhoneBookValidateException.Field.Tel, PhoneBookValidateException.Detail.WrongData, msg);
                dispatchError(e);
                return;
            }
            int len = number.length();
            int maxLength = telcaps.getMaxLength(INVALID);
            // Example: caps max length 20 and a 24-character number report "telnumber out of
            // length: this.len=24> caps.len=20".
            if (len > maxLength) {
                String msg = "telnumber out of length: this.len=" + len + "> caps.len=" + maxLength;
                PhoneBookValidateException e = new PhoneBookValidateException(tel, PhoneBookValidateException.Field.Tel, PhoneBookValidateException.Detail.OutOfRange, msg);
                dispatchError(e);
            }

        } else {
            String msg = "not found caps. getPhoneNumberCaps()/getContactIndex()=null";
            PhoneBookValidateException e = new PhoneBookValidateException(tel, PhoneBookValidateException.Field.Tel, PhoneBookValidateException.Detail.NoSupport, msg);
            dispatchError(e);
        }
    }

    /**
     * 重複チェック及び Index/TEL/Email の数をチェック
     * @param vc
     * @throws PhoneBookValidateException
     */
    private void validateContactIndex(final Vcard vc) throws PhoneBookValidateException {
        ScaleCaps indexcaps = mCaps.getContactIndex(null);
        if (indexcaps == null) {
            String msg = "not found caps. getContactIndex()=null";
            PhoneBookValidateException e = new PhoneBookValidateException(vc, PhoneBookValidateException.Field.Index, PhoneBookValidateException.Detail.NoSupport, msg);
            dispatchError(e);
            return;
        }
        // Telephone and email indexes share one list, so a tel at index 2 and an email at index 2
        // conflict just as two tels would; only the first conflict is reported before returning.
        List<Integer> ids = new ArrayList<>();
        List<Vcard.Tel> telList = vc.getTel();
        if (telList != null) {
            for (Vcard.Tel telObj : telList) {
                int i = telObj.getIndex();
                if (i == -1) {
                    // -1は未入力のため重複確認の対象外
                    continue;
                }
                if (ids.contains(i)) {
                    String msg = "conflict index id=" + i;
                    PhoneBookValidateException e = new PhoneBookValidateException(telObj, PhoneBookValidateException.Field.Index, PhoneBookValidateException.Detail.Conflict, msg);
                    dispatchError(e);
                    return;
                }
                ids.add(i);
            }
        }
        List<Vcard.Email> emailList = vc.getEmail();
        if (emailList != null) {
            for (Vcard.Email mailObj : emailList) {
                int i = mailObj.getIndex();
                if (i == -1) {
                    // -1は未入力のため重複確認の対象外
                    continue;
                }
                if (ids.contains(i)) {
                    String msg = "conflict index id=" + i;
                    PhoneBookValidateException e = new PhoneBookValidateException(mailObj, PhoneBookValidateException.Field.Index, PhoneBookValidateException.Detail.Conflict, msg);
                    dispatchError(e);
                    return;
                }
                ids.add(i);
            }
        }

        int max = indexcaps.getMaxValue(INVALID);
        int size = ids.size();
        // An empty list also covers a card whose entries all have index -1.
        if (size==0) {
            String msg = "contact field(tel/email) items =0";
            PhoneBookValidateException e = new PhoneBookValidateException(vc, PhoneBookValidateException.Field.Index, PhoneBookValidateException.Detail.ContentsNeed, msg);
            dispatchError(e);
            return;
        }
        // The count is compared against the index caps maximum value: with max 3, tels at 1 and 2
        // plus emails at 3 and 4 give size 4 and a TooMuch report.
        if (size > max) {
            String msg = "contact field(tel/email) items out of range. max=" + max +" this.items=" +size;
            PhoneBookValidateException e = new PhoneBookValidateException(vc, PhoneBookValidateException.Field.Index, PhoneBookValidateException.Detail.TooMuch, msg);
            dispatchError(e);
        }
    }
}
