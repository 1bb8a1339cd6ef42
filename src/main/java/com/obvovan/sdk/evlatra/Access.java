/*
 * Gson-bound access entry held in CloudPrinter.access, with membership, scope, name, role, type
 * and a pending flag as public fields, and toString and toJson that print or serialize them.
 */
package com.obvovan.sdk.evlatra;

import com.google.gson.Gson;

public class Access {
    public String memberShip;    // "membership": "OWNER",
    public String scope;
    public String name;
    public String role;         // "ROLE": "USER"
    public String type;      // "type": "USER"
    public boolean is_pending;  // "is_pending": false,

    @Override
    public String toString() {
        String result = "{\n" +
                "\t membership = " + memberShip + ",\n" +
                "\t email = " + scope + ",\n" +
                "\t name = " + name + ",\n" +
                "\t role = " + role + ",\n" +
                "\t USER=" + type + ",\n" +
                "\t is_pending=" + is_pending + "\n" +
                "}";
        return result;
    }

    /**
     * Gson writes each field under its Java name, so the key comes out as memberShip, spelled as
     * here; renaming a field changes the JSON.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
