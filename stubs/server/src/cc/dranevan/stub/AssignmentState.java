// Part of the server stand-in (see StubServer): the easy homework. Every student gets the same
// items each day (the catalog of data/assignment.json) for the last history_days days and today;
// which of them are done is kept per student and date. The seed's "finished" marks past days done
// for every student (day -1 is yesterday).
package cc.dranevan.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssignmentState {

    public static class Item {
        public String id;
        public String name;
        public String detail;
        /** Bytes of the item's video, 0 when it has none. */
        public int videoSize;
    }

    /** How one assignment was done: feel_type and use_time_type, "1" to "3" each. */
    public static class Finish {
        public final String feel;
        public final String useTime;

        Finish(String feel, String useTime) {
            this.feel = feel;
            this.useTime = useTime;
        }
    }

    public final List<Item> items = new ArrayList<>();
    public String startTime;
    public String endTime;
    public int historyDays;
    /** Done assignments by "studentId|date|itemId". */
    public final Map<String, Finish> finished = new HashMap<>();
    /** "date|itemId" done for every student (seeded). */
    private final Set<String> seededDone = new HashSet<>();

    public AssignmentState(StubState state) {
        JsonObject seed = StubState.seed("assignment");
        startTime = seed.has("start_time") ? seed.get("start_time").getAsString() : "06:00";
        endTime = seed.has("end_time") ? seed.get("end_time").getAsString() : "22:00";
        historyDays = seed.has("history_days") ? seed.get("history_days").getAsInt() : 0;
        if (seed.has("items")) {
            for (JsonElement e : seed.getAsJsonArray("items")) {
                JsonObject o = e.getAsJsonObject();
                Item item = new Item();
                item.id = o.get("id").getAsString();
                item.name = o.get("name").getAsString();
                item.detail = o.has("detail") ? o.get("detail").getAsString() : "";
                item.videoSize = o.has("video_size") ? o.get("video_size").getAsInt() : 0;
                items.add(item);
            }
        }
        if (seed.has("finished")) {
            for (JsonElement e : seed.getAsJsonArray("finished")) {
                JsonObject o = e.getAsJsonObject();
                String date = HomeworkState.dateOf(o.get("day").getAsInt());
                for (JsonElement id : o.getAsJsonArray("items")) {
                    seededDone.add(date + "|" + id.getAsString());
                }
            }
        }
    }

    public Item item(String id) {
        for (Item item : items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    public boolean isDone(String studentId, String date, String itemId) {
        return finished.containsKey(studentId + "|" + date + "|" + itemId)
                || seededDone.contains(date + "|" + itemId);
    }

    public void finish(String studentId, String date, String itemId, String feel, String useTime) {
        finished.put(studentId + "|" + date + "|" + itemId, new Finish(feel, useTime));
    }

    /** The dates with assignments, newest (today) first. */
    public List<String> dates() {
        List<String> dates = new ArrayList<>();
        for (int day = 0; day >= -historyDays; day--) {
            dates.add(HomeworkState.dateOf(day));
        }
        return dates;
    }

    /** The bytes of an item's video: the same bytes on every call, so a resumed download fits. */
    public static byte[] video(Item item) {
        byte[] bytes = new byte[item.videoSize];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + item.id.hashCode());
        }
        return bytes;
    }
}
