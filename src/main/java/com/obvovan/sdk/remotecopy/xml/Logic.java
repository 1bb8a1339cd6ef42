package com.obvovan.sdk.remotecopy.xml;

import java.util.ArrayList;

/**
 * One validation rule of a remote copy capability description: an operator and the properties it
 * ties together.
 */
public class Logic {

    /** One side of a rule: a setting, how it is compared, and the values it is compared with. */
    public static class Property {
        public String name;
        public String operator;
        /**
         * The list starts empty, so a property with no values can be looped over without a null
         * check.
         */
        public ArrayList<String> values = new ArrayList<>();
    }

    /**
     * The operator that joins the properties, kept apart from each property's own operator.
     */
    public String operator;
    public ArrayList<Property> properties = new ArrayList<>();
}
