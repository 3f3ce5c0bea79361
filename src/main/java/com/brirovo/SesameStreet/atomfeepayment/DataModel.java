/*
 * Mutable record for one fee row: due dates, academic year, ids, names and amounts are held as
 * strings, alongside a selected flag, an int type and a view visibility. PaymentAdapter reads
 * these getters to draw a card and to copy a row's fields into its selection lists. compareTo
 * returns 0 for every pair, so a sort treats all rows as equal. toString shows only the due date.
 */
package com.brirovo.SesameStreet.atomfeepayment;

public class DataModel implements Comparable<DataModel> {

    @Override
    public int compareTo(DataModel o) {
        return 0;
    }

    public String getNextDueDate() {
        return nextDueDate;
    }

    public void setNextDueDate(String nextDueDate) {
        this.nextDueDate = nextDueDate;
    }

    String nextDueDate;
    public String getAcademicYear() {
        return academicYear;
    }

    public void setAcademicYear(String academicYear) {
        this.academicYear = academicYear;
    }

    String academicYear;
    /**
     * When true, PaymentAdapter shows the row ticked and disabled, and on that bind copies its
     * preselected entries.
     */
    private boolean isSelected;

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    String dueDate;

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String due_date) {
        this.dueDate = due_date;
    }

    /**
     * PaymentAdapter parses this with Integer.parseInt when the row is ticked or unticked, so it
     * must then be a decimal integer string; the parsed value is the key that finds the row's
     * entry again.
     */
    String pfdSid;

    public String getPfdSid() {
        return pfdSid;
    }

    public void setPfdSid(String pfdSid) {
        this.pfdSid = pfdSid;
    }

    String compId;

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    String deferredAmount;

    public String getDeferredAmount() {
        return deferredAmount;
    }

    public void setDeferredAmount(String deferredAmount) {
        this.deferredAmount = deferredAmount;
    }

    String progId;

    public String getProgId() {
        return progId;
    }

    public void setProgId(String progId) {
        this.progId = progId;
    }

    String assignId;

    public String getAssignId() {
        return assignId;
    }

    public void setAssignId(String assignId) {
        this.assignId = assignId;
    }

    String planId;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    String planName;

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    String accountBucket;

    public String getAccountBucket() {
        return accountBucket;
    }

    public void setAccountBucket(String accountBucket) {
        this.accountBucket = accountBucket;
    }

    String feeDuration;

    public String getFeeDuration() {
        return feeDuration;
    }

    public void setFeeDuration(String feeDuration) {
        this.feeDuration = feeDuration;
    }

    String componentName;

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    String feeType;

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    /**
     * Kept as text, but PaymentAdapter parses it with Float.parseFloat on every tick and untick,
     * so it must be numeric for rows the user can toggle.
     */
    String balanceAmount;

    public String getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(String balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    String programName;

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    @Override
    public String toString() {
        return "\ndueDate=" + dueDate;
    }

    /**
     * PaymentAdapter passes this straight to View.setVisibility, so it should hold View.VISIBLE,
     * View.INVISIBLE or View.GONE.
     */
    private int visibility;

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
