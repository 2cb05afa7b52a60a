/*
 * Holds a store's report of a medicine missing from the catalogue, together with its audit status
 * and remark. Values are read through getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 门店上报的平台药品目录中缺少的药品。
 */
public class MedicineReportMissing implements Serializable {
    /**
     * Fixed version number, so serialized copies stay readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String commonName;
    private String specification;
    private String manufacturerName;
    private String imgUrls;
    private String auditStatusCode;
    /**
     * Primitive long, so an absent id reads as 0 rather than null.
     */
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

    /** 审核人的备注，如上报被拒的原因 */
    public String getAuditRemark() {
        return auditRemark;
    }
}
