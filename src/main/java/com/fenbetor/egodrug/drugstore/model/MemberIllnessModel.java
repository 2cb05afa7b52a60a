/*
 * Represents one past-illness entry of a member. Every field has a setter, so an editing list can
 * change the name, code, date, description, row kind and selection in place.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 会员既往病史中的一项疾病。
 */
public class MemberIllnessModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String typeName;
    private int typeCode; // 999：手动输入
    /**
     * Kept as plain text, so nothing here checks the eight-character format; a parser must handle
     * bad input.
     */
    private String diseaseDate; // yyyyMMdd
    private String conditionDesc;
    /**
     * An unset type defaults to 0, the list-item kind.
     */
    private int type; // 0 列表项，1 手动输入，2 添加行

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

    /**
     * Defaults to false, so a new entry starts unselected.
     */
    private boolean check; // 在编辑列表中选中（本地状态）

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
