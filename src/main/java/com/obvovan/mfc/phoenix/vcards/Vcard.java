/*
 * Maps one address-book entry to XML through @Key fields: dial and group id attributes, a name, a
 * sort string, telephone and email entries, and group link and member data. Tel and Email share
 * ContactInfoBase's index. The setContactInfo path keeps each index to one entry across both lists
 * by removing any matching entry before it adds. The phone book type kept in local decides whether
 * the id lives in baGroupId or baDialId. Public setX methods delegate to setX_2 methods, which
 * return this Vcard for chaining. Getters return the caller's default when a value is absent or
 * empty.
 */
package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.PhoenixFormatException;
import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

import collectionutil.EnumLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Vcard extends XmlBase implements Chainable<Vcard> {

  /**
   * Wraps the name text. Equality and hash add the text to the parent's result.
   */
  public static class Fn extends XmlBase {
    @Key("text")
    public String text;

    public Fn() { }
    public Fn(String text) { this.text = text; }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Fn)) return false;
      if (!super.equals(o)) { return false; }

      Fn fn = (Fn) o;
      return text != null ? text.equals(fn.text) : fn.text == null;
    }

    @Override
    public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + (text != null ? text.hashCode() : 0);
      return result;
    }
  }

  /**
   * Equality needs equal text and an equal index, the latter via the parent. The hash uses only
   * the text, which is still consistent because equal objects share their text.
   */
  public static class Tel extends ContactInfoBase {
    @Key("text")
    public String text;

    public Tel() { }
    public Tel(String text) { this.text = text; }
    public Tel(int index, String text) {
      setIndex(index);
      this.text = text;
    }

    public String getNumber(String defaultValue) {
      // Null or empty text both yield defaultValue.
      if (text == null || text.length()<1) { return defaultValue; }
      return text;
    }
    public Tel setNumber(String number) {
      this.text = number;
      return this;
    }

    @Override
    public int hashCode() {
      return text != null ? text.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (!(o instanceof Tel)) return false;

      Tel tel = (Tel) o;

      if (! EnumLookup.equalsNullSafe(text, tel.text)) { return false; }
      return super.equals(o);
    }
  }

  public static class Email extends ContactInfoBase {
    @Key("text")
    public String text;
    @Key("ba:function")
    public BaFunction baFunction;

    public String getAddress(String defaultValue) {
      if (text == null || text.length()<1) { return defaultValue; }
      return text;
    }
    public Email setAddress(String address) {
      this.text = address;
      return this;
    }
    public BaMail getEmailSettings(BaMail defaultValue) {
      // Falls back to defaultValue when either the function holder or its mail part is missing.
      if (baFunction == null || baFunction.getMail() == null) { return defaultValue; }
      return baFunction.getMail();
    }
    public Email setEmailSettings(BaMail config) {
      if (baFunction == null) { baFunction = new BaFunction(); }
      baFunction.setMail(config);
      return this;
    }

    public BaIfax getIfaxSettings(BaIfax defaultValue) {
      if (baFunction == null || baFunction.getIfax() == null) { return defaultValue; }
      return baFunction.getIfax();
    }
    public Email setIfaxSettings(BaIfax config) {
      if (baFunction == null) { baFunction = new BaFunction(); }
      baFunction.setIfax(config);
      return this;
    }

    @Override
    public int hashCode() {
      int result = text != null ? text.hashCode() : 0;
      result = 31 * result + (baFunction != null ? baFunction.hashCode() : 0);
      return result;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (!(o instanceof Email)) return false;

      Email email = (Email) o;

      if (! EnumLookup.equalsNullSafe(text, email.text)) { return false; }
      if (! EnumLookup.equalsNullSafe(baFunction, email.baFunction)) { return false; }
      return super.equals(o);
    }
  }

  /**
   * A non-static inner class, so each instance belongs to a Vcard. The initializer makes Speed the
   * type unless a constructor overrides it.
   */
  class Local extends XmlBase.LocalBase {
    PhoneBookType phoneBookType;

    {
      phoneBookType = PhoneBookType.Speed;
    }
  }

  public static class ContactInfoBase extends XmlBase {
    @Key("@ba:index")
    private int index = -1;

    public int getIndex() {
      return index;
    }
    public ContactInfoBase setIndex(int index) {
      this.index = index;
      return this;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ContactInfoBase)) return false;
      if (!super.equals(o)) { return false; }

      ContactInfoBase that = (ContactInfoBase) o;
      return this.getIndex() == that.getIndex();
    }

    @Override
    public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + getIndex();
      return result;
    }
  }

  @Key("@ba:dial-id")
  private String baDialId;

  @Key("fn")
  private Fn fn;

  @Key("tel")
  private List<Tel> tel = new ArrayList<Tel>();

  @Key("email")
  private List<Email> email = new ArrayList<Email>();

  @Key("ba:sort-string")
  private BaSortString baSortString;

  @Key("@ba:group-id")
  public String baGroupId;

  @Key("@ba:address")
  public String baAddress;

  @Key("ba:members")
  public BaMembers baMembers;

  public Object setName(String name) { return setName_2(name); }
  public String getName(String defaultValue) {
    // A missing Fn, null text or empty text all give defaultValue.
    if (fn!=null && (null != fn.text) && fn.text.length() >= 1) { return fn.text; }
    return defaultValue;
  }

  public List<Tel> getTel() {
    return tel;
  }
  public Object setTel(List tel) { return setTel_2(tel); }

  public List<Email> getEmail() {
    return email;
  }
  public Object setEmail(List email) { return setEmail_2(email); }

  /**
   * The Tel list is searched before the Email list, so a Tel wins if both hold the index. Returns
   * null when neither does.
   */
  public ContactInfoBase getContactInfo(int id) {
    Tel tel = findTelByIndex(id);
    if (tel != null) { return tel; }
    Email email = findEmailByIndex(id);
    if (email != null) { return email; }
    return null;
  }

  /**
   * Falls back when contactId is null or no entry has its index.
   */
  public ContactInfoBase getContactInfoByContactId(BaMember.ContactId contactId, ContactInfoBase fallback) {
    if (contactId != null) {
      ContactInfoBase ret = getContactInfo(contactId.getIndex());
      if (ret != null) { return ret; }
    }
    return fallback;
  }
  public Object setContactInfo(int id, ContactInfoBase info) { return setContactInfo_2(id, info); }

  @SuppressWarnings("unchecked")
  public List<ContactInfoBase> getContactInfoList(Class<ContactInfoBase> contactType) {
    List<ContactInfoBase> ret = new ArrayList<ContactInfoBase>();
    if (contactType == null || contactType.equals(Tel.class)) {
      for (ContactInfoBase v : tel) { ret.add(v); }
    }
    if (contactType == null || contactType.equals(Email.class)) {
      for (ContactInfoBase v : email) { ret.add(v); }
    }
    Collections.sort(ret, mComparator);
    return ret;
  }

  private static final Comparator<ContactInfoBase> mComparator = new Comparator<ContactInfoBase>() {
    @Override
    public int compare(ContactInfoBase l, ContactInfoBase r) {
      // Ascending by index, so entries still at -1 sort first.
      return l.getIndex() - r.getIndex(); // 昇順
    }
  };

  private Tel findTelByIndex(int id) {
    for (Tel v : tel) { if (v.getIndex() == id) { return v; } }
    return null;
  }

  private Email findEmailByIndex(int id) {
    for (Email v : email) { if (v.getIndex() == id) { return v; } }
    return null;
  }

  /**
   * Removes every entry with the index from both lists, not just the first. Removing through the
   * iterator avoids ConcurrentModificationException during the loop.
   */
  private void removeContectInfo(int id) {
    if (tel != null) {
      Iterator<Tel> it = tel.iterator();
      while (it.hasNext()) {
        if (it.next().getIndex() == id) { it.remove(); }
      }
    }
    if (email != null) {
      Iterator<Email> it = email.iterator();
      while (it.hasNext()) {
        if (it.next().getIndex() == id) { it.remove(); }
      }
    }
  }

  public String getSortString(String defaultValue) {
    // check all condition
    if (! (baSortString != null && baSortString.getValue() != null && baSortString.getValue().length() >= 1)) { return defaultValue; }
    return baSortString.getValue();
  }
  public Object setSortString(String sortStr) { return setSortString_2(sortStr); }

  public VcardGroup.GroupLinkedAddress getGroupLinkedAddress(VcardGroup.GroupLinkedAddress defaultValue) {
    if (baAddress != null) {
      // "dialMinor.pbName.id"
      final String[] ss = baAddress.split("\\.");
      // Anything other than exactly three parts gives the default. Example: "a.b.7" gives
      // dialMinor "a", pbName "b" and id 7, while "a.b.c.7" has four parts.
      if (ss.length == 3) {
        VcardGroup.GroupLinkedAddress ret = new VcardGroup.GroupLinkedAddress();
        try {
          ret.dialMinor = ss[0];
          ret.pbName = ss[1];
          // A non-numeric last part, as in "a.b.x", throws here. The catch prints the trace and
          // the method then returns defaultValue.
          ret.id = Integer.parseInt(ss[2]);
          return ret;
        } catch (NullPointerException dummy) {
          dummy.printStackTrace();
        } catch (IndexOutOfBoundsException dummy) {
          dummy.printStackTrace();
        } catch (NumberFormatException dummy) {
          dummy.printStackTrace();
        }
      }
    }
    return defaultValue;
  }
  public Object setGroupLinkedAddress(VcardGroup.GroupLinkedAddress a) { return setGroupLinkedAddress_2(a); }

  public List<BaMember> getGroupMembers(List<BaMember> defaultValue) {
    // A missing holder or a null member list both give defaultValue.
    return (baMembers == null || baMembers.getMember() == null) ? defaultValue : baMembers.getMember();
  }
  public Object setGroupMembers(List<BaMember> m) { return setGroupMembers_2(m); }

  /* ========================================================================= INTERNAL */

  @Deprecated
  public Vcard() {
    // Leaves the type at Speed from Local's initializer.
    local = new Local();
  }

  public Vcard(PhoneBookType phoneBookType) {
    local = new Local();
    ((Local) local).phoneBookType = phoneBookType;
  }

  /**
   * These package-level accessors read and write the type that getId and setId_2 branch on.
   */
  Vcard setPhoneBookType(PhoneBookType p) {
    ((Local) local).phoneBookType = p;
    return this;
  }

  PhoneBookType getPhoneBookType() {
    return ((Local) local).phoneBookType;
  }

  public int getId() {
    if (((Local) local).phoneBookType.isGroup()) {
      // Returns -1 when the chosen field is absent. A stored value that is not an integer throws
      // NumberFormatException.
      return baGroupId != null ? Integer.parseInt(baGroupId) : -1;
    }
    return baDialId != null ? Integer.parseInt(baDialId) : -1;
  }

  public Object setId(int id) { return setId_2(id); }

  @Override
  public boolean equals(Object o) {
    // Compares every mapped field after the parent check, with the tel and email lists compared
    // element by element in order. The phone book type in local is not compared in this method.
    if (this == o) return true;
    if (!(o instanceof Vcard)) return false;
    if (! super.equals(o)) { return false; }

    Vcard vcard = (Vcard) o;

    if (baDialId != null ? !baDialId.equals(vcard.baDialId) : vcard.baDialId != null) return false;
    if (fn != null ? !fn.equals(vcard.fn) : vcard.fn != null) return false;
    if (baSortString != null ? !baSortString.equals(vcard.baSortString) : vcard.baSortString != null)
      return false;
    if (getTel() != null ? !getTel().equals(vcard.getTel()) : vcard.getTel() != null) return false;
    if (getEmail() != null ? !getEmail().equals(vcard.getEmail()) : vcard.getEmail() != null) return false;
    if (baGroupId != null ? !baGroupId.equals(vcard.baGroupId) : vcard.baGroupId != null)
      return false;
    if (baAddress != null ? !baAddress.equals(vcard.baAddress) : vcard.baAddress != null)
      return false;
    return baMembers != null ? baMembers.equals(vcard.baMembers) : vcard.baMembers == null;
  }

  @Override
  public int hashCode() {
    // Combines the same fields as equals, so equal Vcards hash alike.
    int result = super.hashCode();
    result = 31 * result + (baDialId != null ? baDialId.hashCode() : 0);
    result = 31 * result + (fn != null ? fn.hashCode() : 0);
    result = 31 * result + (baSortString != null ? baSortString.hashCode() : 0);
    result = 31 * result + (getTel() != null ? getTel().hashCode() : 0);
    result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
    result = 31 * result + (baGroupId != null ? baGroupId.hashCode() : 0);
    result = 31 * result + (baAddress != null ? baAddress.hashCode() : 0);
    result = 31 * result + (baMembers != null ? baMembers.hashCode() : 0);
    return result;
  }

  /* ------------------------------------------- Chainable */

  public Chainable<Vcard> setContactInfoList(List<ContactInfoBase> contacts) {
    // Clears both lists first, so only the given entries remain afterwards.
    tel.clear();
    email.clear();
    return addContactInfoList(contacts);
  }

  public Chainable<Vcard> addContactInfoList(List<ContactInfoBase> contacts) {
    // Each entry's own index serves as the id, so a later entry with the same index replaces an
    // earlier one. Example: two entries both at -1 leave only the second.
    for (ContactInfoBase v : contacts) {
      setContactInfo_2(v.getIndex(), v);
    }
    return this;
  }

  /* ========================================================================= END: INTERNAL */

  /* ========================================================================= property setter */

  public Vcard setId_2(int id) {
    // Writes only the field that fits the type and leaves the other as it was.
    if (((Local) local).phoneBookType.isGroup()) {
      baGroupId = String.valueOf(id);
    } else {
      baDialId = String.valueOf(id);
    }
    return this;
  }

  /**
   * Reuses an existing Fn instead of replacing it.
   */
  public Vcard setName_2(String name) {
    if (fn == null) {
      fn = new Fn(name);
    } else {
      fn.text = name;
    }
    return this;
  }

  public Vcard setTel_2(List<Tel> contact) {
    // A non-null list is stored as the same object, so later changes to it show up here. Null
    // empties the current list instead of storing null.
    if (contact != null) {
      tel = contact;
    } else {
      if (tel != null) {
        tel.clear();
      } else {
        tel = new ArrayList<Tel>();
      }
    }
    return this;
  }

  public Vcard setEmail_2(List<Email> contact) {
    if (contact != null) {
      email = contact;
    } else {
      if (email != null) {
        email.clear();
      } else {
        email = new ArrayList<Email>();
      }
    }
    return this;
  }

  public Vcard setContactInfo_2(int id, ContactInfoBase info) {
    // Example: id 5 with an Email that already sits at index 5. Adding a Tel removes that Email,
    // sets the Tel's index to 5 and appends the Tel.
    int removeId = (id != -1) ? id : info.getIndex();
    info.setIndex(removeId);
    removeContectInfo(removeId); // 差し替え
    if (info instanceof Tel) {
      tel.add((Tel) info);
    } else if (info instanceof Email) {
      email.add((Email) info);
    } else {
      // This throw comes after the index was overwritten and same-index entries were removed, so
      // those changes remain.
      throw new PhoenixFormatException("unsupport type " + info.getClass());
    }
    return this;
  }

  public Vcard setSortString_2(String sortStr) {
    if (baSortString == null) {
      // Created on first use so the value has a holder.
      baSortString = new BaSortString();
    }
    baSortString.setValue(sortStr);
    return this;
  }

  public Vcard setGroupLinkedAddress_2(VcardGroup.GroupLinkedAddress a) {
    // Joins the three parts with dots. getGroupLinkedAddress reads them back only when dialMinor
    // and pbName contain no dot.
    baAddress = a.dialMinor + "." + a.pbName + "." + String.valueOf(a.id);
    return this;
  }

  public Vcard setGroupMembers_2(List<BaMember> memberList) {
    // Created on first use. Later calls replace only the member list.
    if (baMembers == null) {
      baMembers = new BaMembers();
    }
    baMembers.setMember(memberList);
    return this;
  }
}
