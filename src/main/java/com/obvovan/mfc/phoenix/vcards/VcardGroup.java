/*
 * Declares a generic group contract whose shown content is GroupLinkedAddress, a serializable
 * address of the form type.name.id. parse splits a string on dots into those three fields,
 * toString rebuilds the same form, and equals compares two addresses through that string.
 */
package com.obvovan.mfc.phoenix.vcards;

import com.obvovan.mfc.phoenix.PhoenixFormatException;

import java.io.Serializable;

public interface VcardGroup<T> {

    public static class GroupLinkedAddress implements Serializable {

        String dialMinor;
        String pbName;
        int id;

        /**
         * Two addresses are equal when their toString forms match; for null or any other type it
         * falls back to Object identity, so null gives false.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return super.equals(o);
            }
            if ( ! (o instanceof GroupLinkedAddress)) {
                return super.equals(o);
            }
            String target = o.toString();
            String self = toString();
            return target.equals(self);
        }

        @Override
        public int hashCode() {
            int result = dialMinor != null ? dialMinor.hashCode() : 0;
            result = 31 * result + (pbName != null ? pbName.hashCode() : 0);
            result = 31 * result + id;
            return result;
        }

        public String getType() {
            return dialMinor;
        }

        public String getName() {
            return pbName;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            // Any missing part (null type, null name or id of -1) yields an empty string rather
            // than a partial address; type "A", name "B" and id 12 give "A.B.12".
            if (dialMinor == null) {
                return "";
            }
            String val = dialMinor + ".";
            if (pbName == null) {
                return "";
            }
            val += pbName + ".";
            if (id == -1) {
                return "";
            }
            val += id;

            return val;
        }

        public GroupLinkedAddress() {
        }

        private GroupLinkedAddress(final String s) {
            super();
            if (s == null) {
                throw new PhoenixFormatException("wrong args(=null)");
            }
            // Surrounding whitespace is trimmed before splitting. Parts after the third are
            // ignored, while fewer than three parts (such as "A.B") or a non-numeric id raise
            // PhoenixFormatException.
            String val = s.trim();
            String[] params = val.split("\\.");
            try {
                dialMinor = params[0];
                pbName = params[1];
                id = Integer.parseInt(params[2]);
            } catch (NullPointerException e) {
                throw new PhoenixFormatException("wrong params1(null)", e);
            } catch (IndexOutOfBoundsException e) {
                throw new PhoenixFormatException("wrong params2("+s+")", e);
            } catch (NumberFormatException e) {
                throw new PhoenixFormatException("wrong params3("+s+")", e);
            }
        }

        public GroupLinkedAddress(PhoneBookType type, int id) {
            this.dialMinor = type.getType();
            this.pbName = type.getName();
            this.id = id;
        }

        public static GroupLinkedAddress parse(final String s) {
            return new GroupLinkedAddress(s);
        }
    }
}
