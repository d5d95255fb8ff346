package com.sysavio.metadatamanager.enums;

/** How a custom field is edited on the screens; stored by its id. */
public enum CustomFieldOptionsEnum {

    TEXT_BOX(1), DROP_DOWN(2), COMBO_BOX(3), TEXT_AREA(4);

    private final int id;

    CustomFieldOptionsEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The option of the id, or null for an unknown or missing id. */
    public static CustomFieldOptionsEnum fromId(Integer id) {
        if (id != null) {
            for (CustomFieldOptionsEnum option : values()) {
                if (option.id == id) {
                    return option;
                }
            }
        }
        return null;
    }
}
