// Part of the server stand-in (see StubServer): genearch/homework/do_work, the records of one item.
// The records are stored on HomeworkState's item, which the day's lists and the history read.
package cc.dranevan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeworkItemRoutes {
    static void register(StubServer server) {
        server.route("genearch/homework/do_work", req -> {
            req.account();
            HomeworkState homework = req.state.area(HomeworkState.class);
            String studentId = req.field("student_id");
            HomeworkState.Item item = homework.item(studentId, req.field("student_homework_id"));
            if (item == null) {
                throw new StubServer.ApiError(10404, "作业不存在");
            }
            HomeworkState.Day day = homework.day(studentId, item.date());
            if (day.submitted) {
                throw new StubServer.ApiError(10410, "作业已提交，不能再做了");
            }
            List<HomeworkState.Record> records = new ArrayList<>();
            try {
                JsonArray data = new JsonParser().parse(req.field("record_data")).getAsJsonArray();
                for (JsonElement e : data) {
                    JsonObject o = e.getAsJsonObject();
                    HomeworkState.Record record = new HomeworkState.Record();
                    record.record = o.get("record").getAsString();
                    record.sort = o.get("sort").getAsString();
                    record.score = "";
                    record.level = level(req, studentId, item, HomeworkState.parse(record.record));
                    // A count-down attempt lasts the item's duration; a stopwatch one its record.
                    record.take_time = "2".equals(item.put_type) ? item.duration
                            : "3".equals(item.put_type) ? String.valueOf((int) HomeworkState.parse(record.record)) : "0";
                    records.add(record);
                }
            } catch (RuntimeException e) {
                throw new StubServer.ApiError(10400, "成绩格式不对");
            }
            if (records.isEmpty()) {
                throw new StubServer.ApiError(10400, "没有成绩");
            }
            item.record = records;
            item.status = "1";
            Map<String, String> out = new LinkedHashMap<>();
            out.put("calorie", String.valueOf(day.calorie()));
            out.put("take_time", String.valueOf(day.takeTime()));
            out.put("surplus", String.valueOf(day.items.size() - day.done()));
            out.put("num", String.valueOf(day.items.size()));
            return out;
        });
    }

    /**
     * The record's level, 0 (fail) to 3 (excellent), by the score-level table common hands out
     * (CommonRoutes): the item's rules for the student's gender, the triple of the class's grade;
     * type 2 is higher-better, 1 lower-better. "" when no rule applies.
     */
    static String level(StubServer.Request req, String studentId, HomeworkState.Item item, double value) {
        ChildrenRoutes.State children = req.state.area(ChildrenRoutes.State.class);
        ChildrenRoutes.Student student = children.student(studentId);
        ChildrenRoutes.SchoolClass schoolClass = student == null ? null : children.schoolClass(student.class_id);
        if (schoolClass == null) {
            return "";
        }
        JsonObject table = req.state.area(CommonRoutes.CommonState.class).scoreLevels;
        for (JsonElement e : table.getAsJsonArray("items")) {
            JsonObject rule = e.getAsJsonObject();
            if (!rule.get("id").getAsString().equals(item.item_id)) {
                continue;
            }
            String sex = "1".equals(student.gender) || "男".equals(student.gender) ? "boy"
                    : "2".equals(student.gender) || "女".equals(student.gender) ? "girl" : "";
            int grade = (int) HomeworkState.parse(schoolClass.grade);
            if (!rule.has(sex) || grade < 1 || rule.getAsJsonArray(sex).size() < grade) {
                return "";
            }
            JsonArray levels = rule.getAsJsonArray(sex).get(grade - 1).getAsJsonArray();
            if (levels.size() != 3) {
                return "";
            }
            boolean higherBetter = rule.get("type").getAsInt() == 2;
            int level = 0;
            for (int i = 0; i < 3; i++) {
                double bound = levels.get(i).getAsDouble();
                if (higherBetter ? value >= bound : value <= bound) {
                    level = 3 - i;
                    break;
                }
            }
            return String.valueOf(level);
        }
        return "";
    }
}
