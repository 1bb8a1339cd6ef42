/*
 * Checks a phone book and its entries against the limits a PhoneBookCaps object reports, and
 * routes each problem to an optional ErrorHandler. validate(Vcards) checks the model name, the
 * phone book type and the entry list. It then checks the entry count and each record id against
 * the id limits, and hands each entry whose id is in range to the subclass's validate(Vcard,
 * boolean). Subclasses can reuse the protected helpers for id, name and sort-string checks. With
 * no handler, the first error is thrown as PhoneBookValidateException and warnings are dropped;
 * with one, the handler decides whether validation goes on.
 */
package com.obvovan.mfc.phoenix.vcards.validation;

import com.obvovan.mfc.phoenix.capabilities.PhoneBookCaps;
import com.obvovan.mfc.phoenix.capabilities.PhoneNameCaps;
import com.obvovan.mfc.phoenix.capabilities.ScaleCaps;
import com.obvovan.mfc.phoenix.vcards.PhoneBookType;
import com.obvovan.mfc.phoenix.vcards.Vcard;
import com.obvovan.mfc.phoenix.vcards.Vcards;
import com.obvovan.mfc.phoenix.vcards.validation.PhoneBookValidateException.Detail;
import com.obvovan.mfc.phoenix.vcards.validation.PhoneBookValidateException.Field;

import java.util.ArrayList;
import java.util.List;

public abstract class Validator {

    /**
     * Passed as the fallback argument to caps getters; if -1 comes back as a maximum, any length
     * or count of zero or more exceeds it.
     */
    protected static final int INVALID = -1;
    private final PhoneBookCaps mCaps;
    protected ErrorHandler errorHandler;

    public Validator(PhoneBookCaps caps) {
        this.errorHandler = null;
        this.mCaps = caps;
    }

    /**
     * Returns this so the call can be chained after construction; passing null brings back
     * throw-on-error behaviour.
     */
    public Validator setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    protected void dispatchWarning(PhoneBookValidateException exception) throws PhoneBookValidateException {
        if (this.errorHandler == null) {
            return;
        }
        this.errorHandler.warning(exception);
    }

    /**
     * With no handler the exception propagates, so validation stops at the first error.
     */
    protected void dispatchError(PhoneBookValidateException exception) throws PhoneBookValidateException {
        if (this.errorHandler == null) {
            throw exception;
        }
        this.errorHandler.error(exception);
    }

    public void validate(Vcards vcards) throws PhoneBookValidateException {
        if (vcards == null) {
            return;
        }
        String model = "" + vcards.getModel();
        if (model.isEmpty() || model.equals("UNKNOWN")) {
            String message = "model name not found. name=" + (model.isEmpty() ? "(N/A)" : model);
            // Validation goes on past this point only when a handler absorbs the error.
            dispatchError(new PhoneBookValidateException(vcards,
                    Field.Model, Detail.WrongData, message));
        }
        PhoneBookType pbtype = vcards.getPhoneBookType();
        PhoneBookType target = this.mCaps.getPhoneBookType();
        // The book must be of the type the caps describe.
        if (pbtype != target) {
            String message = "illegal target phonebooktype. caps=" + target.name() + " this=" + pbtype.name();
            dispatchError(new PhoneBookValidateException(vcards,
                    Field.PhoneBookType, Detail.WrongData, message));
        }
        List<Vcard> vcard = vcards.getVcard();
        // The return keeps the code from iterating a null list even when the handler lets the
        // error pass.
        if (vcard == null) {
            dispatchError(new PhoneBookValidateException(vcards,
                    Field.VcardList, Detail.WrongData, "vcard list not have."));
            return;
        }
        // With no id caps, the count check, range check, duplicate check and per-entry validation
        // are all skipped.
        ScaleCaps idCaps = this.mCaps.getRecordIdCaps(null);
        if (idCaps != null) {
            int idMax = idCaps.getMaxValue(INVALID);
            // For example, a maximum of 100 with 101 entries raises TooMuch, but every entry is
            // still checked below.
            if (vcard.size() > idMax) {
                String message = "vcard items too much caps=" + idMax + " this.items=" + vcard.size();
                dispatchError(new PhoneBookValidateException(vcards,
                        Field.VcardList, Detail.TooMuch, message));
            }
            // The lower bound falls back to the upper bound when no minimum is given, so a maximum
            // of 100 with no minimum accepts only id 100.
            int idMin = idCaps.getMaxValue(INVALID);
            idMin = idCaps.getMinValue(idMin);

            // Ids seen so far in this pass; contains is a linear scan, so n entries cost O(n²)
            // comparisons.
            List<Integer> justusedIds = new ArrayList<>();
            for (Vcard item : vcard) {
                int id = item.getId();
                if ((id < idMin) || (id > idMax)) {
                    String message = "vcard out of range caps=(" + idMin + " to " + idMax + ") this=" + id;
                    dispatchWarning(new PhoneBookValidateException(item,
                            Field.Id, Detail.OutOfRange, message));
                    // out-of-range entries are neither recorded nor validated further
                    continue;
                }
                // A duplicate only warns, and the entry is still recorded and validated: ids 3, 5,
                // 3 give one Conflict warning, on the second 3, and three validate calls.
                if (justusedIds.contains(id)) {
                    String message = "vcard id conflict id=" + id;
                    dispatchWarning(new PhoneBookValidateException(item,
                            Field.Id, Detail.Conflict, message));
                }
                justusedIds.add(id);
                // Non-recursive call; the subclass defines what the flag changes.
                validate(item, false);
            }
        }
    }

    /**
     * Entry-level checks supplied by subclasses; the book-level loop calls only the two-argument
     * form, with false.
     */
    public abstract void validate(Vcard vcard) throws PhoneBookValidateException;

    public abstract void validate(Vcard vcard, boolean recursive) throws PhoneBookValidateException;

    /**
     * Applies the same range test as the book-level loop to a single entry, and only warns.
     */
    protected void validateRecordId(Vcard vcard) throws PhoneBookValidateException {
        ScaleCaps idCaps = this.mCaps.getRecordIdCaps(null);
        if (idCaps == null) {
            return;
        }
        int idMax = idCaps.getMaxValue(INVALID);
        int idMin = idCaps.getMinValue(idMax);

        int id = vcard.getId();

        if ((id < idMin) || (id > idMax)) {
            String message = "vcard out of range caps=(" + idMin + " to " + idMax + ") this=" + id;
            dispatchWarning(new PhoneBookValidateException(vcard,
                    Field.Id, Detail.OutOfRange, message));
        }
    }

    /**
     * A missing or empty name is always an error and ends this check; the length limit applies
     * only when name caps exist, so a maximum of 20 with a 25-character name gives OutOfRange.
     */
    protected void validateName(Vcard vcard) throws PhoneBookValidateException {
        String name = vcard.getName(null);
        if ((name == null) || (name.length() < 1)) {
            dispatchError(new PhoneBookValidateException(vcard,
                    Field.Name, Detail.ContentsNeed, "name field nothing"));
            return;
        }
        PhoneNameCaps nameCaps = this.mCaps.getNameCaps(null);
        if (nameCaps == null) {
            return;
        }
        int maxLen = nameCaps.getMaxLength(INVALID);
        int len = name.length();
        if (len > maxLen) {
            String message = "out of range name field max=" + maxLen + " len=" + len;
            dispatchError(new PhoneBookValidateException(vcard,
                    Field.Name, Detail.OutOfRange, message));
        }
    }

    /**
     * An absent sort string passes. A present one warns when the caps report no sort-string
     * limits, and is an error only when it is longer than the reported maximum.
     */
    protected void validateSortString(Vcard vcard) throws PhoneBookValidateException {
        String sortString = vcard.getSortString(null);
        if ((sortString == null) || (sortString.length() < 1)) {
            return;
        }
        PhoneNameCaps sortStringCaps = this.mCaps.getSortStringCaps(null);
        if (sortStringCaps == null) {
            dispatchWarning(new PhoneBookValidateException(vcard,
                    Field.SortString, Detail.IgnoredData, "This field has been sent, it will be ignored by the MFP."));
            return;
        }
        int len = sortString.length();
        int maxLen = sortStringCaps.getMaxLength(INVALID);
        if (len > maxLen) {
            String message = "out of length: this.len=" + len + "> caps.len=" + maxLen;
            dispatchError(new PhoneBookValidateException(vcard,
                    Field.SortString, Detail.OutOfRange, message));
        }
    }
}
