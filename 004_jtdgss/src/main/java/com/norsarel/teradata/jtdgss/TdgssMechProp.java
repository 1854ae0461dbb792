package com.norsarel.teradata.jtdgss;

/**
 * One property of a mechanism as TdgssConfigApi.InquirePropertiesForMech reads it: its name, its
 * legal value (the number LegalValues gives the property), its type (1 integer, 2 string, 3 yes/no)
 * and its value as written.
 */
public final class TdgssMechProp {
    public static final int TYPE_INTEGER = 1;
    public static final int TYPE_STRING = 2;
    public static final int TYPE_YESNO = 3;

    private final String name;
    private final Integer legalValue;
    private final Integer type;
    private final String value;

    public TdgssMechProp(String name, Integer legalValue, Integer type, String value) {
        this.name = name;
        this.legalValue = legalValue;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Integer getLegalValue() {
        return legalValue;
    }

    public Integer getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
