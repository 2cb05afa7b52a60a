/*
 * Represents one allergy row of a member. Every field has a setter, so an editing list can change
 * the name, code, row kind and selection in place.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 会员的一项过敏。
 */
public class MemberAllergyModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String medicineName;
    private int typeCode; // 999：手动输入
    /**
     * An unset type defaults to 0, which the comment above defines as the list-item kind.
     */
    private int type; // 0 列表项，1 手动输入，2 添加行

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

    /**
     * Defaults to false, so a new row starts unselected.
     */
    private boolean check; // 在编辑列表中选中（本地状态）

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
