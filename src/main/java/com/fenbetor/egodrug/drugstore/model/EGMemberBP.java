/*
 * Read-only, Serializable blood-pressure reading: two int pressure values, a heart rate and a
 * status code whose values are listed on its field.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 会员最近一次的血压测量。
 */
public class EGMemberBP implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The pressure values are ints, so no fractional readings are kept.
     */
    private int sbp;
    private int dbp;
    private int heartRate;
    private int bloodPresureStatus; // 1 偏低，2 正常，3 偏高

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
