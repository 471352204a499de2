// Part of the server stand-in (see StubServer): the day's homework of each student, seeded from
// data/homework.json. Days are seeded relative to today ("day": 0 is today, -1 yesterday), so the
// stand-in works on any date. HomeworkRoutes lists and submits it; HomeworkItemRoutes
// (genearch/homework/do_work) stores an item's records on it.
package cc.dranevan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HomeworkState {

    /** One attempt of an item, in WorkDataEntity.RecordEntity's shape. */
    public static class Record {
        public String record;
        public String score;
        public String level;
        public String take_time;
        public String sort;
    }

    /** One item of a day's homework, in WorkDataEntity's shape (id is student_homework_id). */
    public static class Item {
        @SerializedName("student_homework_id")
        public String id;
        public String homework_item_id;
        public String item_id;
        public String name;
        public String icon = "";
        public String count = "1";
        public String unit = "";
        public String put_type = "1";
        public String duration = "0";
        public String show_level = "1";
        public String video = "";
        public String video_size = "0";
        public String video_default_pics = "";
        public String item_desc_url = "";
        public String format = "0";
        /** "0" undone, "1" done. */
        public String status = "0";
        public List<Record> record = new ArrayList<>();
        /** kcal one done item counts for. */
        transient double calorie;
        transient String studentId;
        transient String date;

        public String date() {
            return date;
        }
    }

    /** One student's homework of one date. */
    public static class Day {
        public String studentId;
        public String date;
        public String teacher;
        public String finishTime;
        /** "0": may not be submitted (not yet open, or closed). */
        public String allowSubmit = "1";
        public boolean submitted;
        public String submitTime = "";
        /** Checked by the teacher: score, level and comment show. */
        public boolean checked;
        public String comment = "";
        public final List<Item> items = new ArrayList<>();

        public int done() {
            int n = 0;
            for (Item item : items) {
                if ("1".equals(item.status)) {
                    n++;
                }
            }
            return n;
        }

        /** kcal of the items done. */
        public int calorie() {
            double sum = 0;
            for (Item item : items) {
                if ("1".equals(item.status)) {
                    sum += item.calorie;
                }
            }
            return (int) Math.round(sum);
        }

        /** Seconds spent: the take_time of every record stored. */
        public int takeTime() {
            int sum = 0;
            for (Item item : items) {
                for (Record r : item.record) {
                    sum += (int) parse(r.take_time);
                }
            }
            return sum;
        }

        /** The day's score: the mean over the items of each item's best record score (0 undone). */
        public int score() {
            if (items.isEmpty()) {
                return 0;
            }
            double sum = 0;
            for (Item item : items) {
                double best = 0;
                for (Record r : item.record) {
                    best = Math.max(best, parse(r.score));
                }
                sum += best;
            }
            return (int) Math.round(sum / items.size());
        }
    }

    public final List<Day> days = new ArrayList<>();
    /** Each school class's pupils count for "n children have finished". */
    final StubState state;
    private int nextItemId = 5000;

    public HomeworkState(StubState state) {
        this.state = state;
        JsonObject seed = StubState.seed("homework");
        Gson gson = new Gson();
        JsonObject catalog = seed.has("items") ? seed.getAsJsonObject("items") : new JsonObject();
        if (seed.has("days")) {
            for (JsonElement e : seed.getAsJsonArray("days")) {
                JsonObject d = e.getAsJsonObject();
                Day day = new Day();
                day.studentId = d.get("student_id").getAsString();
                day.date = dateOf(d.get("day").getAsInt());
                day.teacher = d.has("teacher") ? d.get("teacher").getAsString() : "";
                day.finishTime = d.has("finish_time") ? d.get("finish_time").getAsString() : "20:00";
                if (d.has("allow_submit")) {
                    day.allowSubmit = d.get("allow_submit").getAsString();
                }
                day.submitted = d.has("submitted") && d.get("submitted").getAsBoolean();
                if (day.submitted) {
                    day.submitTime = day.date + " 19:30";
                }
                day.checked = d.has("checked") && d.get("checked").getAsBoolean();
                day.comment = d.has("comment") ? d.get("comment").getAsString() : "";
                for (JsonElement ie : d.getAsJsonArray("items")) {
                    JsonObject io = ie.getAsJsonObject();
                    String itemId = io.get("item_id").getAsString();
                    Item item = gson.fromJson(catalog.get(itemId), Item.class);
                    item.id = String.valueOf(nextItemId++);
                    item.item_id = itemId;
                    item.homework_item_id = itemId;
                    item.calorie = catalog.getAsJsonObject(itemId).has("calorie")
                            ? catalog.getAsJsonObject(itemId).get("calorie").getAsDouble() : 0;
                    if (io.has("count")) {
                        item.count = io.get("count").getAsString();
                    }
                    if (io.has("records")) {
                        int sort = 1;
                        for (JsonElement re : io.getAsJsonArray("records")) {
                            Record r = gson.fromJson(re, Record.class);
                            r.sort = String.valueOf(sort++);
                            item.record.add(r);
                        }
                        item.status = "1";
                    } else {
                        item.record = new ArrayList<>();
                    }
                    item.studentId = day.studentId;
                    item.date = day.date;
                    day.items.add(item);
                }
                days.add(day);
            }
        }
    }

    /** The student's homework item by its id (WorkDataEntity.id), null when unknown. */
    public Item item(String studentId, String studentHomeworkId) {
        for (Day day : days) {
            if (day.studentId.equals(studentId)) {
                for (Item item : day.items) {
                    if (item.id.equals(studentHomeworkId)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /** The items of the student's day; empty when there is no homework that day. */
    public List<Item> items(String studentId, String date) {
        Day day = day(studentId, date);
        return day == null ? new ArrayList<Item>() : day.items;
    }

    public Day day(String studentId, String date) {
        for (Day day : days) {
            if (day.studentId.equals(studentId) && day.date.equals(date)) {
                return day;
            }
        }
        return null;
    }

    /** The student's days up to today, oldest first. */
    public List<Day> daysOf(String studentId) {
        List<Day> list = new ArrayList<>();
        String today = today();
        for (Day day : days) {
            if (day.studentId.equals(studentId) && day.date.compareTo(today) <= 0) {
                list.add(day);
            }
        }
        list.sort((a, b) -> a.date.compareTo(b.date));
        return list;
    }

    public static String today() {
        return dateOf(0);
    }

    static String dateOf(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
