/*
 * Holds one member health profile: a user id, a creation date, a family history id, eight int
 * flags, and an exercise frequency code, name and time, all exposed by getter and setter pairs
 * with no checks or derived values.
 */
package com.fenbetor.egodrug.drugstore.model;

public class MemberHealthInfoModel {
	private long userid;
	private String createDate;
	private long familyHistoryId;
	/**
	 * The is... fields are int rather than boolean, and the setters accept any int without range
	 * checks; a flag never set reads as 0.
	 */
	private int isDm;
	private int isCad;
	private int isCvd;
	private int isCrf;
	private int isHbp;
	private int isHc;
	private int isSmoking;
	private int isDrinking;
	/**
	 * The frequency code and name are independent fields; setting one does not update the other,
	 * so callers must set both together.
	 */
	private int exerciseFreqCode;
	private String exerciseFreqName;
	/**
	 * Stored as a bare int with no unit in this class; it defaults to 0 when unset.
	 */
	private int exerciseTime;
	
	public long getUserid() {
		return userid;
	}
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public long getFamilyHistoryId() {
		return familyHistoryId;
	}
	public void setFamilyHistoryId(long familyHistoryId) {
		this.familyHistoryId = familyHistoryId;
	}
	public int getIsDm() {
		return isDm;
	}
	public void setIsDm(int isDm) {
		this.isDm = isDm;
	}
	public int getIsCad() {
		return isCad;
	}
	public void setIsCad(int isCad) {
		this.isCad = isCad;
	}
	public int getIsCvd() {
		return isCvd;
	}
	public void setIsCvd(int isCvd) {
		this.isCvd = isCvd;
	}
	public int getIsCrf() {
		return isCrf;
	}
	public void setIsCrf(int isCrf) {
		this.isCrf = isCrf;
	}
	public int getIsHbp() {
		return isHbp;
	}
	public void setIsHbp(int isHbp) {
		this.isHbp = isHbp;
	}
	public int getIsHc() {
		return isHc;
	}
	public void setIsHc(int isHc) {
		this.isHc = isHc;
	}
	public int getIsSmoking() {
		return isSmoking;
	}
	public void setIsSmoking(int isSmoking) {
		this.isSmoking = isSmoking;
	}
	public int getIsDrinking() {
		return isDrinking;
	}
	public void setIsDrinking(int isDrinking) {
		this.isDrinking = isDrinking;
	}
	public int getExerciseFreqCode() {
		return exerciseFreqCode;
	}
	public void setExerciseFreqCode(int exerciseFreqCode) {
		this.exerciseFreqCode = exerciseFreqCode;
	}
	public String getExerciseFreqName() {
		return exerciseFreqName;
	}
	public void setExerciseFreqName(String exerciseFreqName) {
		this.exerciseFreqName = exerciseFreqName;
	}
	public int getExerciseTime() {
		return exerciseTime;
	}
	public void setExerciseTime(int exerciseTime) {
		this.exerciseTime = exerciseTime;
	}
}
