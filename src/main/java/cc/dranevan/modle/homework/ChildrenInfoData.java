/*
 * Holds one child's homework summary as strings plus a history-view flag, and passes it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must stay in step,
 * because fields are stored by position, not by name.
 */
package cc.dranevan.modle.homework;

import android.os.Parcel;
import android.os.Parcelable;

public class ChildrenInfoData implements Parcelable {
	private String student_id;
	private String workNum;
	private String finishTime;
	private String grade;//年级
	private String gender;//孩子性别
	private String workDate;//作业日期

	/**
	 * Defaults to false, so a fresh instance sent through a parcel restores false unless
	 * setHistory(true) was called.
	 */
	private boolean isHistory = false;//是否查看历史布置

	public boolean isHistory() {
		return isHistory;
	}

	public void setHistory(boolean history) {
		isHistory = history;
	}

	public String getStudent_id() {
		return student_id;
	}

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	public String getWorkNum() {
		return workNum;
	}

	public void setWorkNum(String workNum) {
		this.workNum = workNum;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getWorkDate() {
		return workDate;
	}

	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here (student_id, grade, gender, workDate, workNum, finishTime, then the
		// flag) differs from the declaration order. The constructor below reads in this same
		// order, and reordering only one side would push every later value into the wrong field.
		dest.writeString(this.student_id);
		dest.writeString(this.grade);
		dest.writeString(this.gender);
		dest.writeString(this.workDate);
		dest.writeString(this.workNum);
		dest.writeString(this.finishTime);
		// The flag is stored as a single byte: 1 for true and 0 for false.
		dest.writeByte(isHistory ? (byte) 1 : (byte) 0);
	}

	public ChildrenInfoData() {
	}

	protected ChildrenInfoData(Parcel in) {
		this.student_id = in.readString();
		this.grade = in.readString();
		this.gender = in.readString();
		this.workDate = in.readString();
		this.workNum = in.readString();
		this.finishTime = in.readString();
		// Any nonzero byte counts as true, which matches the 1 written above.
		this.isHistory = in.readByte() != 0;
	}

	public static final Parcelable.Creator<ChildrenInfoData> CREATOR = new Parcelable.Creator<ChildrenInfoData>() {
		public ChildrenInfoData createFromParcel(Parcel source) {
			return new ChildrenInfoData(source);
		}

		public ChildrenInfoData[] newArray(int size) {
			return new ChildrenInfoData[size];
		}
	};
}
