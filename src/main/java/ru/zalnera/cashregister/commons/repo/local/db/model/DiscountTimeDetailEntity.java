/*
 * A persisted time window for a discount: a day number, a day-type enum and start and finish
 * hours, with a foreign key to the owning discount. The constructor maps a server DTO into these
 * fields and converts the day-type text into the enum. The empty constructor lets ORMLite build
 * instances when reading rows. The getters and setters do no checking.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.remote.response.model.DiscountTimeDetailDto;

@DatabaseTable(tableName = "DiscountTimeDetails")
public class DiscountTimeDetailEntity implements DbModel {

    public static final String DISCOUNT_TIME_DETAIL_ID = "DISCOUNT_TIME_DETAIL_ID";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String UPDATE_DATE = "UPDATE_DATE";
    public static final String DAY = "DAY";
    public static final String DAY_TYPE = "DAY_TYPE";
    public static final String START_HOUR = "START_HOUR";
    public static final String FINISH_HOUR = "FINISH_HOUR";
    public static final String DISCOUNT_ID = "DISCOUNT_ID";

    /**
     * The key is the server-supplied id, so rebuilding from the same DTO targets the same row.
     */
    @DatabaseField(id = true, columnName = DISCOUNT_TIME_DETAIL_ID)
    private String id;
    @DatabaseField(columnName = CREATE_DATE)
    private long createDate;
    @DatabaseField(columnName = UPDATE_DATE)
    private long updateDate;
    @DatabaseField(columnName = DAY)
    private int day;
    /**
     * ORMLite stores an enum by its constant name by default. Renaming a constant would make rows
     * already stored unreadable as that value.
     */
    @DatabaseField(columnName = DAY_TYPE)
    private DayType dayType;
    /**
     * Start and finish hours are kept exactly as the DTO text, with no parsing or range check
     * here. Any comparison against a clock time must parse them elsewhere.
     */
    @DatabaseField(columnName = START_HOUR)
    private String startHour;
    @DatabaseField(columnName = FINISH_HOUR)
    private String finishHour;
    /**
     * Only the discount's id is stored. A DiscountEntity read back through this field carries just
     * its id unless it is refreshed.
     */
    @DatabaseField(foreign = true, columnName = DISCOUNT_ID)
    private DiscountEntity discount;

    /**
     * ORMLite needs this no-argument constructor to create instances when it reads rows.
     */
    @SuppressWarnings("unused")
    public DiscountTimeDetailEntity() {
    }

    /**
     * DayType.valueOf needs the DTO text to match a constant name exactly, case included. For
     * example "WORKING_DAY" works, but "working_day" throws IllegalArgumentException, and a null
     * day type throws NullPointerException. Either error aborts construction.
     */
    public DiscountTimeDetailEntity(DiscountTimeDetailDto dto, DiscountEntity discount) {
        id = dto.getId();
        createDate = dto.getCreateDate();
        updateDate = dto.getUpdateDate();
        day = dto.getDay();
        dayType = DayType.valueOf(dto.getDayType());
        startHour = dto.getStartHour();
        finishHour = dto.getFinishHour();
        this.discount = discount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public DayType getDayType() {
        return dayType;
    }

    public void setDayType(DayType dayType) {
        this.dayType = dayType;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getFinishHour() {
        return finishHour;
    }

    public void setFinishHour(String finishHour) {
        this.finishHour = finishHour;
    }

    public DiscountEntity getDiscount() {
        return discount;
    }

    public void setDiscount(DiscountEntity discount) {
        this.discount = discount;
    }

    /**
     * Returns the primary key column name for generic DbModel code.
     */
    @Override
    public @NotNull String getIdFieldName() {
        return DISCOUNT_TIME_DETAIL_ID;
    }

    /**
     * The trailing numbers match each constant's ordinal(). Rows store the names, so reordering
     * the constants changes ordinal() without changing stored data.
     */
    public enum DayType {

        ANY_DAY,     //0
        WORKING_DAY, //1
        DAY_OFF,     //2
        DAY_OF_WEEK; //3

    }

}
