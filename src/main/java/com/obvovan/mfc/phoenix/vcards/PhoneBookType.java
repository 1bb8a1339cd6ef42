package com.obvovan.mfc.phoenix.vcards;

/**
 * The phone books of a device; type and name are the query values the address book URLs take.
 */
public enum PhoneBookType {
    /**
     * All three share the name "general", so only the type tells them apart.
     */
    Speed("speed", "general", false),
    OneTouch("onetouch", "general", false),
    Group("group", "general", true);

    private final String type;
    private final String name;
    private final boolean group;

    PhoneBookType(String type, String name, boolean group) {
        this.type = type;
        this.name = name;
        this.group = group;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Groups are read and written at /address_book/groups, the others at /address_book/dials.
     */
    public boolean isGroup() {
        return group;
    }

    /**
     * The phone book with this name and type, or null when none matches.
     */
    public static PhoneBookType valueOf(String name, String type) {
        // Matching is exact and case-sensitive; a null argument matches nothing, so null comes
        // back.
        for (PhoneBookType value : values()) {
            if (value.name.equals(name) && value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }
}
