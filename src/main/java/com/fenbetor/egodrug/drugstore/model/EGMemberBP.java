package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * A member's latest blood pressure reading.
 */
public class EGMemberBP implements Serializable {
    private static final long serialVersionUID = 1L;

    private int sbp;
    private int dbp;
    private int heartRate;
    private int bloodPresureStatus; // 1 low, 2 normal, 3 high

    public int getSbp() {
        return sbp;
    }

    public int getDbp() {
        return dbp;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getBloodPresureStatus() {
        return bloodPresureStatus;
    }
}
