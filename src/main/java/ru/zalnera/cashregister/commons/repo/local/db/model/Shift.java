/*
 * Maps one row of the Shift table through ORMLite, keyed by a string id and linked to a User and a
 * Pos by foreign columns. Each shift has a soft and a hard number, each with start and end times
 * stored as date strings, plus nullable totals for sales, refunds, income and outcome. The DTO
 * constructor fills only the id, numbers and times, so user, pos and every total stay null until
 * set. ORMLite fills the documents collection from Document rows that refer to the shift.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.CashRegisterShiftResponseDto;

@DatabaseTable(tableName = "Shift")
public class Shift implements DbModel {
    private final static String SHIFT_ID = "SHIFT_ID";
    public final static String USER_ID = "USER_ID";
    private final static String POS_ID = "POS_ID";
    public final static String SHIFT_SOFT_NUMBER = "SHIFT_SOFT_NUMBER";
    private final static String SHIFT_HARD_NUMBER = "SHIFT_HARD_NUMBER";
    private final static String START_TIME_SOFT = "START_TIME_SOFT";
    private final static String END_TIME_SOFT = "END_TIME_SOFT";
    private final static String START_TIME_HARD = "START_TIME_HARD";
    private final static String SELL_CASH = "SELL_CASH";
    private final static String SELL_CARD = "SELL_CARD";
    private final static String REFUND_CASH = "REFUND_CASH";
    private final static String INCOME = "INCOME";
    private final static String OUTCOME = "OUTCOME";
    private final static String REFUND_CARD = "REFUND_CARD";
    private final static String END_TIME_HARD = "END_TIME_HARD";

    @DatabaseField(id = true, columnName = SHIFT_ID)
    private String id;

    /**
     * Foreign without auto-refresh, so a Shift read from the database holds a User and a Pos with
     * only their ids set.
     */
    @DatabaseField(columnName = USER_ID, foreign = true)
    private User user;

    @DatabaseField(columnName = POS_ID, foreign = true)
    private Pos pos;

    /**
     * The soft and hard counters are independent ints; a default-constructed shift has both at 0.
     */
    @DatabaseField(columnName = SHIFT_SOFT_NUMBER)
    private int softShiftNumber;

    @DatabaseField(columnName = SHIFT_HARD_NUMBER)
    private int hardShiftNumber;

    /**
     * DataType.DATE_STRING stores each Date as formatted text rather than a number; all four time
     * columns use it.
     */
    @DatabaseField(columnName = START_TIME_SOFT, dataType = DataType.DATE_STRING)
    private Date softStartTime;

    @DatabaseField(columnName = END_TIME_SOFT, dataType = DataType.DATE_STRING)
    private Date softEndTime;

    @DatabaseField(columnName = START_TIME_HARD, dataType = DataType.DATE_STRING)
    private Date hardStartTime;

    @DatabaseField(columnName = END_TIME_HARD, dataType = DataType.DATE_STRING)
    private Date hardEndTime;

    /**
     * The totals are Long so a missing value stays null; their getters, except getOutcome, hand
     * that null to the caller.
     */
    @DatabaseField(columnName = SELL_CASH)
    private Long sellCash;

    @DatabaseField(columnName = SELL_CARD)
    private Long sellCard;

    @DatabaseField(columnName = REFUND_CASH)
    private Long refundCash;

    @DatabaseField(columnName = REFUND_CARD)
    private Long refundCard;

    @DatabaseField(columnName = INCOME)
    private Long income;

    @DatabaseField(columnName = OUTCOME)
    private Long outcome;

    /**
     * Filled by ORMLite with Document rows whose foreign shift field points at this row; this
     * class gives it no accessor.
     */
    @ForeignCollectionField
    private ForeignCollection<Document> documents;

    public Shift() {
    }

    public Shift(CashRegisterShiftResponseDto shiftDto) {
        this.id = shiftDto.id;
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so a
        // response with "12" gives 12, but one with "12a" or null fails the whole constructor.
        this.softShiftNumber = Integer.parseInt(shiftDto.softNumber);
        this.hardShiftNumber = Integer.parseInt(shiftDto.hardNumber);
        // All four times are set here, so a shift built by this constructor has no null start or
        // end time.
        this.softStartTime = new Date(shiftDto.startDate);
        this.softEndTime = new Date(shiftDto.endDate);
        this.hardStartTime = new Date(shiftDto.extStartDate);
        this.hardEndTime = new Date(shiftDto.extEndDate);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSoftShiftNumber() {
        return softShiftNumber;
    }

    public void setSoftShiftNumber(int softShiftNumber) {
        this.softShiftNumber = softShiftNumber;
    }

    public int getHardShiftNumber() {
        return hardShiftNumber;
    }

    public void setHardShiftNumber(int hardShiftNumber) {
        this.hardShiftNumber = hardShiftNumber;
    }

    public Date getHardStartTime() {
        return hardStartTime;
    }

    public void setHardStartTime(Date hardStartTime) {
        this.hardStartTime = hardStartTime;
    }

    public Date getHardEndTime() {
        return hardEndTime;
    }

    public void setHardEndTime(Date hardEndTime) {
        this.hardEndTime = hardEndTime;
    }

    public Date getSoftStartTime() {
        return softStartTime;
    }

    public void setSoftStartTime(Date softStartTime) {
        this.softStartTime = softStartTime;
    }

    public Date getSoftEndTime() {
        return softEndTime;
    }

    public void setSoftEndTime(Date softEndTime) {
        this.softEndTime = softEndTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Pos getPos() {
        return pos;
    }

    public void setPos(Pos pos) {
        this.pos = pos;
    }

    public Long getSellCash() {
        return sellCash;
    }

    public void setSellCash(Long sellCash) {
        this.sellCash = sellCash;
    }

    public Long getSellCard() {
        return sellCard;
    }

    public void setSellCard(Long sellCard) {
        this.sellCard = sellCard;
    }

    public Long getRefundCash() {
        return refundCash;
    }

    public void setRefundCash(Long refundCash) {
        this.refundCash = refundCash;
    }

    public Long getRefundCard() {
        return refundCard;
    }

    public void setRefundCard(Long refundCard) {
        this.refundCard = refundCard;
    }

    public Long getIncome() {
        return income;
    }

    public void setIncome(Long income) {
        this.income = income;
    }

    /**
     * Returns a primitive, so a null outcome, for example after the DTO constructor, is returned
     * as -1, the unknown total that Amounts sends as null. The other totals return Long.
     */
    public long getOutcome() {
        return outcome != null ? outcome : -1L;
    }

    /**
     * Takes a primitive, so it cannot store null; storing -1 makes getOutcome return the same -1
     * as an unset total, and the two cases cannot be told apart.
     */
    public void setOutcome(long outcome) {
        this.outcome = outcome;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return SHIFT_ID;
    }
}
