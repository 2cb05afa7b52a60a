package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * An allergy of a member.
 */
public class MemberAllergyModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String medicineName;
    private int typeCode; // 999: entered by hand
    private int type; // 0 listed, 1 entered by hand, 2 the add row

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private boolean check; // picked in the editing list (local state)

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
