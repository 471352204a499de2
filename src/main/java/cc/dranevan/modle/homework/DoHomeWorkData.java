/*
 * Carries one homework item (ids, counts, duration, a state code and several display strings)
 * between Android components as a Parcelable. writeToParcel and the protected Parcel constructor
 * mirror each other field by field, mixing int and String slots. CREATOR is what Parcel uses to
 * call that constructor.
 */
package cc.dranevan.modle.homework;

import android.os.Parcel;
import android.os.Parcelable;

public class DoHomeWorkData implements Parcelable {
	/**
	 * Four distinct int codes, 1 through 4. Nothing in this class checks homeworkState against
	 * them, so setHomeworkState stores any int as given.
	 */
	public static final int RESTART = 1;
	public static final int CANSTART = 2;
	public static final int NOSTART = 3;
	public static final int FINISH = 4;


	/**
	 * The int fields id, count, duration and homeworkState read 0 when never set, and that 0 is
	 * what an unset instance sends through a parcel. Unset String fields are sent as null.
	 */
	private int id;
	private int count;
	private String unit;
	private String name;
	private String home_id;
	private int duration;
	private String put_type;
	private int homeworkState;
	private String level;
	private String record;
	private String showLevel;
	private String format;
	private String sex;
	private String grade;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHome_id() {
		return home_id;
	}

	public void setHome_id(String home_id) {
		this.home_id = home_id;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getPut_type() {
		return put_type;
	}

	public void setPut_type(String put_type) {
		this.put_type = put_type;
	}

	public int getHomeworkState() {
		return homeworkState;
	}

	public void setHomeworkState(int homeworkState) {
		this.homeworkState = homeworkState;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(String showLevel) {
		this.showLevel = showLevel;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of ints and strings here is a contract with the constructor. Moving, say,
		// duration before home_id on one side only would make each later read take the wrong kind
		// of slot and misplace every field after it.
		dest.writeInt(this.id);
		dest.writeInt(this.count);
		dest.writeString(this.unit);
		dest.writeString(this.name);
		dest.writeString(this.home_id);
		dest.writeInt(this.duration);
		dest.writeString(this.put_type);
		dest.writeInt(this.homeworkState);
		dest.writeString(this.level);
		dest.writeString(this.record);
		dest.writeString(this.showLevel);
		dest.writeString(this.format);
		dest.writeString(this.sex);
		dest.writeString(this.grade);
	}

	public DoHomeWorkData() {
	}

	protected DoHomeWorkData(Parcel in) {
		// Reads back in exactly the order written above. Each readInt matches a writeInt and each
		// readString matches a writeString.
		this.id = in.readInt();
		this.count = in.readInt();
		this.unit = in.readString();
		this.name = in.readString();
		this.home_id = in.readString();
		this.duration = in.readInt();
		this.put_type = in.readString();
		this.homeworkState = in.readInt();
		this.level = in.readString();
		this.record = in.readString();
		this.showLevel = in.readString();
		this.format = in.readString();
		this.sex = in.readString();
		this.grade = in.readString();
	}

	public static final Parcelable.Creator<DoHomeWorkData> CREATOR = new Parcelable.Creator<DoHomeWorkData>() {
		public DoHomeWorkData createFromParcel(Parcel source) {
			// Called by Parcel when unpacking. It only delegates to the protected constructor, so
			// all field-order rules live there.
			return new DoHomeWorkData(source);
		}

		public DoHomeWorkData[] newArray(int size) {
			// Only sizes an empty array for Parcel's array readers; every slot starts null.
			return new DoHomeWorkData[size];
		}
	};
}
