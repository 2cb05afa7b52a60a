package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * An illness in a member's past history.
 */
public class MemberIllnessModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String typeName;
    private int typeCode; // 999: entered by hand
    private String diseaseDate; // yyyyMMdd
    private String conditionDesc;
    private int type; // 0 listed, 1 entered by hand, 2 the add row

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public String getDiseaseDate() {
        return diseaseDate;
    }

    public void setDiseaseDate(String diseaseDate) {
        this.diseaseDate = diseaseDate;
    }

    public String getConditionDesc() {
        return conditionDesc;
    }

    public void setConditionDesc(String conditionDesc) {
        this.conditionDesc = conditionDesc;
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
