package com.obvovan.mfc.phoenix;

import com.google.api.client.util.Data;

import collectionutil.EnumLookup;

import java.io.Serializable;

/**
 *
 * The base class of all Xml model class
 *
 */
public class XmlBase implements Cloneable, Serializable {
  private static final long serialVersionUID = -1L;
  private Object _user = null;
  protected LocalBase local = null;
  /**
   * Local value base class by copy object
   */
  public static class LocalBase implements Serializable,  Cloneable {

    protected LocalBase() {}

    /**
     * clone copy
     */
    @Override
    public LocalBase clone() {
      try {
        // The result of super.clone() is discarded; it is called only to satisfy the Cloneable
        // contract, and the returned copy comes from the deep copy below.
        super.clone();
        // Each clone gets its own deep copy, so changes to one object's local value never show up
        // in another.
        return EnumLookup.deepCopy(this);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException("local copy value clone err", e);
      } catch (CloneNotSupportedException e) {
        throw new RuntimeException("local copy value clone err2", e);
      }
    }

  }

  public static final int INVALID = -1;

  protected static String jsonKey(Class<?> x) {
    return jsonKey(x, null, false);
  }

  protected static String jsonKey(Class<?> x, boolean b) {
    return jsonKey(x, null, b);
  }

  protected static String jsonKey(Class<?> x, Class<?> c) {
    return jsonKey(x, c, false);
  }

  protected static String jsonKey(Class<?> x, Class<?> c, boolean b) {
    String basename = x == null ? null : x.getSimpleName();
    return jsonKey(basename, c, b);
  }

  protected static String jsonKey(String name) {
    return jsonKey(name, null, false);
  }

  protected static String jsonKey(String name, boolean b) {
    return jsonKey(name, null, b);
  }

  protected static String jsonKey(String name, Class<?> c) {
    return jsonKey(name, c, false);
  }

  // builds a key from the name, an optional "@true" flag and an optional "::ClassName" suffix
  protected static String jsonKey(String name, Class<?> c, boolean b) {
    // The name comes first, then the flag, then the class suffix: jsonKey("Scan", Foo.class, true)
    // gives "Scan@true::Foo", and a null name with no flag or class gives "".
    return "" + (name == null ? "" : name) + (b ? "@true" : "") + (c == null ? "" : "::" + c.getSimpleName());
  }

  /**
   * Copy of this object with its own copy of the local value
   */
  @SuppressWarnings({"CloneDoesntCallSuperClone", "CloneDoesntDeclareCloneNotSupportedException"})
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "CN_IDIOM_NO_SUPER_CALL", justification = "clone is annotation field and local only. alternate use Data.clone()")
  @Override
  public XmlBase clone() {
    // Data.clone copies the model's data fields; the local value is then replaced with its own
    // copy so the two objects do not share it.
    XmlBase copy = Data.clone(this);
    // A null local stays null in the copy as well.
    if (local != null) copy.local = local.clone();
    return copy;
  }

  /**
   * Predicate this object is equal other
   * @param other to compare
   * @return true if equal
   */
  @SuppressWarnings("unused")
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "CN_IDIOM_NO_SUPER_CALL", justification = "clone is annotation field and local only. alternate use Data.clone()")
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof XmlBase)) {
      return false;
    }

    XmlBase that = (XmlBase) other;

    // Two objects are equal only when both the tag and the local value match, with null equal only
    // to null; the model's data fields are not compared.
    if (_user != null ? !_user.equals(that._user) : that._user != null) return false;
    if (this.local != null ? !this.local.equals(that.local) : that.local != null) {
      return false;
    }

    return true;
  }

  /**
   * Get bond user value
   * @param defaults Default value if not set tag
   * @return user value or default value on no tag
   */
  public Object getTag(Object defaults) {
    // A null tag counts as unset, so setTag(null) makes this return the default again.
    return _user == null ? defaults : _user;
  }

  /**
   * Compute hash of this object
   * @return hash value
   */
  @SuppressWarnings("unused")
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "CN_IDIOM_NO_SUPER_CALL", justification = "clone is annotation field and local only. alternate use Data.clone()")
  @Override
  public int hashCode() {
    // This hashes the same two fields that equals compares, so equal objects always give the same
    // hash.
    int result = _user != null ? _user.hashCode() : 0;
    result = 31 * result + (local != null ? local.hashCode() : 0);
    return result;
  }

  /**
   * bind to user value
   * @param object to bind
   * @return this
   */
  public XmlBase setTag(Object object) {
    this._user = object;
    return this;
  }
}
