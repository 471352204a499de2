/*
 * Models one homework's detail in three parts: header info (work_info), the items to do
 * (work_data, each with its own list of attempt records) and a score summary (score_info). The
 * whole tree is Parcelable. Parcelling is nested: the outer writeToParcel hands each part to that
 * part's own writeToParcel, and the reading constructors rebuild the parts in the same order
 * through each class's CREATOR or class loader. One field carries a Gson @SerializedName, so Gson
 * maps that JSON key onto it; all other fields use Gson's default match on the field name as
 * written.
 */
package cc.dranevan.modle.homework;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The outer holder has no scalar fields of its own; its parcel is just the three parts in
 * sequence.
 */
public class HomeWorkDetailData implements Parcelable {

	/**
	 * Any of the three parts may be null. writeParcelable and writeTypedList both encode null, and
	 * the constructor gets null back.
	 */
	private WorkInfoEntity work_info;
	private ArrayList<WorkDataEntity> work_data;
	private ScoreInfoEntity score_info;

	public void setWork_info(WorkInfoEntity work_info) {
		this.work_info = work_info;
	}

	/**
	 * Stores the list reference as passed, so later changes the caller makes to that list are
	 * visible here.
	 */
	public void setWork_data(ArrayList<WorkDataEntity> work_data) {
		this.work_data = work_data;
	}

	public WorkInfoEntity getWork_info() {
		return work_info;
	}

	public ArrayList<WorkDataEntity> getWork_data() {
		return work_data;
	}

	public ScoreInfoEntity getScore_info() {
		return score_info;
	}

	public void setScore_info(ScoreInfoEntity score_info) {
		this.score_info = score_info;
	}

	/**
	 * Header fields of the homework, all kept as strings, including num and surplus. This class
	 * does no parsing or checking of them.
	 */
	public static class WorkInfoEntity implements Parcelable {
		private String teacher;
		private String finish_time;
		private String status;
		private String num;
		private String surplus;
		private String student_id;
		private String allow_submit;
		private String homework_date;

		public String getHomework_date() {
			return homework_date;
		}

		public void setHomework_date(String homework_date) {
			this.homework_date = homework_date;
		}

		public String getAllow_submit() {
			return allow_submit;
		}

		public void setAllow_submit(String allow_submit) {
			this.allow_submit = allow_submit;
		}

		public String getTeacher() {
			return teacher;
		}

		public void setTeacher(String teacher) {
			this.teacher = teacher;
		}

		public String getFinish_time() {
			return finish_time;
		}

		public void setFinish_time(String finish_time) {
			this.finish_time = finish_time;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getSurplus() {
			return surplus;
		}

		public void setSurplus(String surplus) {
			this.surplus = surplus;
		}

		public String getStudent_id() {
			return student_id;
		}

		public void setStudent_id(String student_id) {
			this.student_id = student_id;
		}


		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Follows the same write/read order contract as the constructor below: eight strings
			// by position, with homework_date last.
			dest.writeString(this.teacher);
			dest.writeString(this.finish_time);
			dest.writeString(this.status);
			dest.writeString(this.num);
			dest.writeString(this.surplus);
			dest.writeString(this.student_id);
			dest.writeString(this.allow_submit);
			dest.writeString(this.homework_date);
		}

		public WorkInfoEntity() {
		}

		/**
		 * Reads the eight strings back in the order writeToParcel wrote them. Any added field must
		 * go at the same position on both sides.
		 */
		protected WorkInfoEntity(Parcel in) {
			this.teacher = in.readString();
			this.finish_time = in.readString();
			this.status = in.readString();
			this.num = in.readString();
			this.surplus = in.readString();
			this.student_id = in.readString();
			this.allow_submit = in.readString();
			this.homework_date = in.readString();
		}

		/**
		 * The outer class reads this part with readParcelable, which finds this CREATOR through
		 * the class name that writeParcelable stored.
		 */
		public static final Parcelable.Creator<WorkInfoEntity> CREATOR = new Parcelable.Creator<WorkInfoEntity>() {
			public WorkInfoEntity createFromParcel(Parcel source) {
				return new WorkInfoEntity(source);
			}

			public WorkInfoEntity[] newArray(int size) {
				return new WorkInfoEntity[size];
			}
		};
	}

	/**
	 * One item of the homework, with media links and a nested list of records. It is parcelled as
	 * sixteen strings followed by the typed record list.
	 */
	public static class WorkDataEntity implements Parcelable {
		/**
		 * Gson fills this field from the JSON key student_homework_id, not from a key named id.
		 * getId and setId still use the Java name.
		 */
		@SerializedName("student_homework_id")
		private String id;
		private String homework_item_id;
		private String status;
		private String count;
		private String unit;
		private String name;
		private String icon;
		private String put_type;
		private String duration;
		private String show_level;
		private String video;
		private String video_size;
		private String video_default_pics;
		private String item_desc_url;
		private String format;
		private String item_id;

		/**
		 * May stay null when no records were given. writeTypedList writes a null list as a count
		 * of -1, and createTypedArrayList turns that back into null rather than an empty list.
		 */
		private List<RecordEntity> record;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getHomework_item_id() {
			return homework_item_id;
		}

		public void setHomework_item_id(String homework_item_id) {
			this.homework_item_id = homework_item_id;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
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

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getPut_type() {
			return put_type;
		}

		public void setPut_type(String put_type) {
			this.put_type = put_type;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public String getShow_level() {
			return show_level;
		}

		public void setShow_level(String show_level) {
			this.show_level = show_level;
		}

		public String getVideo() {
			return video;
		}

		public void setVideo(String video) {
			this.video = video;
		}

		public String getVideo_size() {
			return video_size;
		}

		public void setVideo_size(String video_size) {
			this.video_size = video_size;
		}

		public String getVideo_default_pics() {
			return video_default_pics;
		}

		public void setVideo_default_pics(String video_default_pics) {
			this.video_default_pics = video_default_pics;
		}

		public String getItem_desc_url() {
			return item_desc_url;
		}

		public void setItem_desc_url(String item_desc_url) {
			this.item_desc_url = item_desc_url;
		}

		public String getFormat() {
			return format;
		}

		public void setFormat(String format) {
			this.format = format;
		}

		public List<RecordEntity> getRecord() {
			return record;
		}

		/**
		 * Stores the given list as is. After a parcel round trip it comes back as the ArrayList
		 * built by createTypedArrayList.
		 */
		public void setRecord(List<RecordEntity> record) {
			this.record = record;
		}

		public String getItem_id() {
			return item_id;
		}

		public void setItem_id(String item_id) {
			this.item_id = item_id;
		}


		/**
		 * One record under an item: ten string fields and no nested parts.
		 */
		public static class RecordEntity implements Parcelable {
			private String record;
			private String score;
			private String level;
			private String take_time;
			private String sort;
			private String unit;
			private String show_level;
			private String format;
			private String isShowSort;
			private String isShow;

			public String getRecord() {
				return record;
			}

			public void setRecord(String record) {
				this.record = record;
			}

			public String getScore() {
				return score;
			}

			public void setScore(String score) {
				this.score = score;
			}

			public String getLevel() {
				return level;
			}

			public void setLevel(String level) {
				this.level = level;
			}

			public String getTake_time() {
				return take_time;
			}

			public void setTake_time(String take_time) {
				this.take_time = take_time;
			}

			public String getSort() {
				return sort;
			}

			public void setSort(String sort) {
				this.sort = sort;
			}

			public String getUnit() {
				return unit;
			}

			public void setUnit(String unit) {
				this.unit = unit;
			}

			public String getShow_level() {
				return show_level;
			}

			public void setShow_level(String show_level) {
				this.show_level = show_level;
			}

			public String getFormat() {
				return format;
			}

			public void setFormat(String format) {
				this.format = format;
			}

			public String getIsShowSort() {
				return isShowSort;
			}

			public void setIsShowSort(String isShowSort) {
				this.isShowSort = isShowSort;
			}

			public String getIsShow() {
				return isShow;
			}

			public void setIsShow(String isShow) {
				this.isShow = isShow;
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// Writes ten strings in a fixed order that the constructor below repeats, with
				// isShowSort and isShow last.
				dest.writeString(this.record);
				dest.writeString(this.score);
				dest.writeString(this.level);
				dest.writeString(this.take_time);
				dest.writeString(this.sort);
				dest.writeString(this.unit);
				dest.writeString(this.show_level);
				dest.writeString(this.format);
				dest.writeString(this.isShowSort);
				dest.writeString(this.isShow);
			}

			public RecordEntity() {
			}

			/**
			 * Mirrors writeToParcel exactly; adding a field on only one side shifts every read
			 * after it.
			 */
			protected RecordEntity(Parcel in) {
				this.record = in.readString();
				this.score = in.readString();
				this.level = in.readString();
				this.take_time = in.readString();
				this.sort = in.readString();
				this.unit = in.readString();
				this.show_level = in.readString();
				this.format = in.readString();
				this.isShowSort = in.readString();
				this.isShow = in.readString();
			}

			/**
			 * Used by createTypedArrayList in WorkDataEntity's constructor to rebuild each record.
			 */
			public static final Parcelable.Creator<RecordEntity> CREATOR = new Parcelable.Creator<RecordEntity>() {
				public RecordEntity createFromParcel(Parcel source) {
					return new RecordEntity(source);
				}

				public RecordEntity[] newArray(int size) {
					return new RecordEntity[size];
				}
			};
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// id is written first and holds whatever value Gson mapped from student_homework_id.
			dest.writeString(this.id);
			dest.writeString(this.homework_item_id);
			dest.writeString(this.status);
			dest.writeString(this.count);
			dest.writeString(this.unit);
			dest.writeString(this.name);
			dest.writeString(this.icon);
			dest.writeString(this.put_type);
			dest.writeString(this.duration);
			dest.writeString(this.show_level);
			dest.writeString(this.video);
			dest.writeString(this.video_size);
			dest.writeString(this.video_default_pics);
			dest.writeString(this.item_desc_url);
			dest.writeString(this.format);
			dest.writeString(this.item_id);
			// The record list goes last, after all sixteen strings. writeTypedList writes the
			// count and then each RecordEntity through its own writeToParcel, without storing
			// class names.
			dest.writeTypedList(record);
		}

		public WorkDataEntity() {
		}

		/**
		 * Reads the sixteen strings in the order they were written, then the record list. The
		 * record read must stay after item_id, because writeToParcel puts the list last.
		 */
		protected WorkDataEntity(Parcel in) {
			this.id = in.readString();
			this.homework_item_id = in.readString();
			this.status = in.readString();
			this.count = in.readString();
			this.unit = in.readString();
			this.name = in.readString();
			this.icon = in.readString();
			this.put_type = in.readString();
			this.duration = in.readString();
			this.show_level = in.readString();
			this.video = in.readString();
			this.video_size = in.readString();
			this.video_default_pics = in.readString();
			this.item_desc_url = in.readString();
			this.format = in.readString();
			this.item_id = in.readString();
			// RecordEntity.CREATOR is passed in because writeTypedList stored no class names. It
			// rebuilds each element in order and yields an ArrayList.
			this.record = in.createTypedArrayList(RecordEntity.CREATOR);
		}

		/**
		 * Used by createTypedArrayList in the outer constructor to rebuild each item of work_data.
		 */
		public static final Parcelable.Creator<WorkDataEntity> CREATOR = new Parcelable.Creator<WorkDataEntity>() {
			public WorkDataEntity createFromParcel(Parcel source) {
				return new WorkDataEntity(source);
			}

			public WorkDataEntity[] newArray(int size) {
				return new WorkDataEntity[size];
			}
		};
	}

	/**
	 * Score summary of the homework as fifteen strings: student fields, timing, score, level, the
	 * teacher comment and a checked value kept as text.
	 */
	public static class ScoreInfoEntity implements Parcelable {
		private String student_name;
		private String num;
		private String surplus;
		private String homework_date;
		private String gender;
		private String age;
		private String teacher;
		private String finish_time;
		private String take_time;
		private String calorie;
		private String score;
		private String level;
		private String submit_time;
		private String teacher_comment;
		private String checked;

		public String getStudent_name() {
			return student_name;
		}

		public void setStudent_name(String student_name) {
			this.student_name = student_name;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getSurplus() {
			return surplus;
		}

		public void setSurplus(String surplus) {
			this.surplus = surplus;
		}

		public String getHomework_date() {
			return homework_date;
		}

		public void setHomework_date(String homework_date) {
			this.homework_date = homework_date;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getTeacher() {
			return teacher;
		}

		public void setTeacher(String teacher) {
			this.teacher = teacher;
		}

		public String getFinish_time() {
			return finish_time;
		}

		public void setFinish_time(String finish_time) {
			this.finish_time = finish_time;
		}

		public String getTake_time() {
			return take_time;
		}

		public void setTake_time(String take_time) {
			this.take_time = take_time;
		}

		public String getCalorie() {
			return calorie;
		}

		public void setCalorie(String calorie) {
			this.calorie = calorie;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getSubmit_time() {
			return submit_time;
		}

		public void setSubmit_time(String submit_time) {
			this.submit_time = submit_time;
		}

		public String getTeacher_comment() {
			return teacher_comment;
		}

		public void setTeacher_comment(String teacher_comment) {
			this.teacher_comment = teacher_comment;
		}

		public String getChecked() {
			return checked;
		}

		public void setChecked(String checked) {
			this.checked = checked;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes fifteen strings in a fixed order; checked is written last and must stay last
			// in the constructor too.
			dest.writeString(this.student_name);
			dest.writeString(this.num);
			dest.writeString(this.surplus);
			dest.writeString(this.homework_date);
			dest.writeString(this.gender);
			dest.writeString(this.age);
			dest.writeString(this.teacher);
			dest.writeString(this.finish_time);
			dest.writeString(this.take_time);
			dest.writeString(this.calorie);
			dest.writeString(this.score);
			dest.writeString(this.level);
			dest.writeString(this.submit_time);
			dest.writeString(this.teacher_comment);
			dest.writeString(this.checked);
		}

		public ScoreInfoEntity() {
		}

		protected ScoreInfoEntity(Parcel in) {
			// Reads in the same order as writeToParcel. A missed or extra read shifts every later
			// field.
			this.student_name = in.readString();
			this.num = in.readString();
			this.surplus = in.readString();
			this.homework_date = in.readString();
			this.gender = in.readString();
			this.age = in.readString();
			this.teacher = in.readString();
			this.finish_time = in.readString();
			this.take_time = in.readString();
			this.calorie = in.readString();
			this.score = in.readString();
			this.level = in.readString();
			this.submit_time = in.readString();
			this.teacher_comment = in.readString();
			this.checked = in.readString();
		}

		/**
		 * Found by readParcelable in the outer constructor through the class name stored with
		 * score_info.
		 */
		public static final Parcelable.Creator<ScoreInfoEntity> CREATOR = new Parcelable.Creator<ScoreInfoEntity>() {
			public ScoreInfoEntity createFromParcel(Parcel source) {
				return new ScoreInfoEntity(source);
			}

			public ScoreInfoEntity[] newArray(int size) {
				return new ScoreInfoEntity[size];
			}
		};
	}

	@Override
	public int describeContents() {
		// 0 tells Android the parcel holds no special objects such as file descriptors. The nested
		// parts carry only strings and lists.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records the class name before the content, which lets readParcelable
		// find the right CREATOR on the other side. The flags argument passed here is a fixed 0,
		// not the caller's flags.
		dest.writeParcelable(this.work_info, 0);
		// The item list sits between the two single parts, so its CREATOR-based read must also
		// happen second in the constructor.
		dest.writeTypedList(work_data);
		dest.writeParcelable(this.score_info, 0);
	}

	/**
	 * All three parts start null until their setters run or a parcel fills them.
	 */
	public HomeWorkDetailData() {
	}

	protected HomeWorkDetailData(Parcel in) {
		// The class loader resolves the class name stored by writeParcelable. The three reads
		// follow the write order: work_info, work_data, score_info.
		this.work_info = in.readParcelable(WorkInfoEntity.class.getClassLoader());
		this.work_data = in.createTypedArrayList(WorkDataEntity.CREATOR);
		this.score_info = in.readParcelable(ScoreInfoEntity.class.getClassLoader());
	}

	public static final Parcelable.Creator<HomeWorkDetailData> CREATOR = new Parcelable.Creator<HomeWorkDetailData>() {
		public HomeWorkDetailData createFromParcel(Parcel source) {
			// Rebuilds the whole tree from one parcel; the nested entities are created by their
			// own constructors through the reads above.
			return new HomeWorkDetailData(source);
		}

		public HomeWorkDetailData[] newArray(int size) {
			return new HomeWorkDetailData[size];
		}
	};
}
