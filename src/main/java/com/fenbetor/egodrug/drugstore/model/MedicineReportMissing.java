package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * A drug the shop reported as missing from the platform catalogue.
 */
public class MedicineReportMissing implements Serializable {
    private static final long serialVersionUID = 1L;

    private String commonName;
    private String specification;
    private String manufacturerName;
    private String imgUrls;
    private String auditStatusCode;
    private long medicineUploadId;
    private String auditRemark;

    public String getCommonName() {
        return commonName;
    }

    public String getSpecification() {
        return specification;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getImgUrls() {
        return imgUrls;
    }

    public String getAuditStatusCode() {
        return auditStatusCode;
    }

    public long getMedicineUploadId() {
        return medicineUploadId;
    }

    /** the reviewer's note, e.g. why the report was refused */
    public String getAuditRemark() {
        return auditRemark;
    }
}
