/*
 * Plain holder of an access entry's email, name, type, role, pending flag and allowed action, with
 * toString listing every field as name=value pairs inside Access(...).
 */
package com.obvovan.mfc.brprint.v2.dev.print;

public class Access {
    public String email;
    public String name;
    public String type;
    public String role;
    public boolean is_pending;
    public String allowed_action;

    public String toString(){
        return "Access("
                + "email" + "=" + this.email + ", "
                + "name" + "=" + this.name + ", "
                + "type" + "=" + this.type + ", "
                + "role" + "=" +this.role + ", "
                + "is_pending" + "=" +this.is_pending + ", "
                + "allowed_action" + "=" +this.allowed_action
                +")";
    }
}
