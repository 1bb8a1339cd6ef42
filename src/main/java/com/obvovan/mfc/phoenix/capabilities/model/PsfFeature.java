/*
 * Extends PsfName with the repeated psf:Option children of a psf:Feature element, keeping the list
 * as parsed. Equality and hashing add the option list to the name comparison, so two features
 * match only when their names and their option lists, in order, are equal.
 */
package com.obvovan.mfc.phoenix.capabilities.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * A psf:Feature: a named setting with the options the device offers for it.
 */
public class PsfFeature extends PsfName {

    @Key("psf:Option")
    private List<PsfOption> psfOptionList;

    public List<PsfOption> getPsfOptionList() {
        return psfOptionList;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof PsfFeature))
            return false;
        if (!super.equals(obj))
            return false;
        PsfFeature other = (PsfFeature) obj;
        return psfOptionList != null ? psfOptionList.equals(other.psfOptionList) : other.psfOptionList == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (psfOptionList != null ? psfOptionList.hashCode() : 0);
    }
}
