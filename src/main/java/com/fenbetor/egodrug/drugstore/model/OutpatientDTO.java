/*
 * Holds the details of an outpatient visit: date, hospital, department, doctor, patient name, sex
 * and age, and the diagnosis name and description. All are Strings, read through getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 处方所出自的门诊就诊。
 */
public class OutpatientDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String seeDate;
    private String hospName;
    private String deptName;
    private String doctorName;
    private String name;
    private String sexName;
    /**
     * Age is text here, unlike the int age in MemberModel, so arithmetic needs Integer.parseInt,
     * which throws NumberFormatException on non-digit text.
     */
    private String age;
    private String icdName;
    private String icdDesc;

    public String getSeeDate() {
        return seeDate;
    }

    public String getHospName() {
        return hospName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getName() {
        return name;
    }

    public String getSexName() {
        return sexName;
    }

    public String getAge() {
        return age;
    }

    public String getIcdName() {
        return icdName;
    }

    public String getIcdDesc() {
        return icdDesc;
    }
}
