// Part of the server stand-in (see StubServer): genearch/health/*. Keeps each student's submitted
// records (seeded from data/health.json) and works out from them the body page (BMI), the
// everyday scores, the report, the national report card, the BMI history and the items the school
// asks for; the students are the school's (ChildrenRoutes.State). Scores and levels follow the
// level table the server hands out (common.json "score_levels", the same rules as the app's
// ScoreEvaluator); item_add stores new records.
package cc.dranevan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class HealthRoutes {

    /** One measurement of one item; pairs (items 14 and 23) are kept as "left,right". */
    public static class Record {
        public String item_id;
        public String record;
        public String date;
    }

    /** The area's state: the seed, the level table and every student's records. */
    public static class HealthState {
        final JsonObject seed = StubState.seed("health");
        final JsonObject levels = StubState.seed("common").getAsJsonObject("score_levels");
        final Map<String, List<Record>> records = new LinkedHashMap<>();
        final StubState state;

        public HealthState(StubState state) {
            this.state = state;
            JsonObject seeded = seed.getAsJsonObject("records");
            if (seeded != null) {
                for (Map.Entry<String, JsonElement> e : seeded.entrySet()) {
                    for (JsonElement r : e.getValue().getAsJsonArray()) {
                        records(e.getKey()).add(new Gson().fromJson(r, Record.class));
                    }
                }
            }
        }

        public List<Record> records(String studentId) {
            return records.computeIfAbsent(studentId, k -> new ArrayList<>());
        }

        /** The newest record of an item (the later date; on the same date the one added last). */
        Record latest(String studentId, String itemId) {
            Record latest = null;
            for (Record r : records(studentId)) {
                if (r.item_id.equals(itemId) && (latest == null || r.date.compareTo(latest.date) >= 0)) {
                    latest = r;
                }
            }
            return latest;
        }

        JsonObject item(String itemId) {
            for (JsonElement e : seed.getAsJsonArray("catalog")) {
                if (e.getAsJsonObject().get("item_id").getAsString().equals(itemId)) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        /** The level table's entry of an item, or null. */
        JsonObject rules(String itemId) {
            if (levels == null) {
                return null;
            }
            for (JsonElement e : levels.getAsJsonArray("items")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(itemId)) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        ChildrenRoutes.State school() {
            return state.area(ChildrenRoutes.State.class);
        }

        ChildrenRoutes.Student student(String studentId) {
            ChildrenRoutes.Student student = school().student(studentId);
            return student == null ? new ChildrenRoutes.Student() : student;
        }

        ChildrenRoutes.SchoolClass schoolClass(String studentId) {
            ChildrenRoutes.SchoolClass schoolClass = school().schoolClass(student(studentId).class_id);
            return schoolClass == null ? new ChildrenRoutes.SchoolClass() : schoolClass;
        }

        /** "1" boy, "2" girl, as the level table's rules and the app's gender icons read it. */
        String gender(String studentId) {
            return "女".equals(student(studentId).gender) ? "2" : "1";
        }

        /** The school grade (1 to 9), the index into the level table's triples. */
        int grade(String studentId) {
            String grade = schoolClass(studentId).grade;
            return grade.isEmpty() ? 1 : Integer.parseInt(grade);
        }
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The caller's own student: 10401 when the student is not one of the account's children. */
    static String studentOf(StubServer.Request req) throws StubServer.ApiError {
        StubState.Account account = req.account();
        String studentId = req.field("student_id");
        if (studentId.isEmpty() || !account.children.contains(studentId)) {
            throw new StubServer.ApiError(10401, "没有这个孩子");
        }
        return studentId;
    }

    /**
     * Level 0 to 3 of a record (as ScoreEvaluator.evaluateScore), or -1 when the table has no rule
     * for this gender and grade. Type 2: higher is better, triple [top, middle, pass]; type 1:
     * lower is better, triple ascending.
     */
    static int level(JsonObject rules, String gender, int grade, float value) {
        float[] t = triple(rules, gender, grade);
        if (t == null) {
            return -1;
        }
        boolean higher = rules.get("type").getAsInt() == 2;
        if (higher) {
            return value >= t[0] ? 3 : value >= t[1] ? 2 : value >= t[2] ? 1 : 0;
        }
        return value <= t[0] ? 3 : value <= t[1] ? 2 : value <= t[2] ? 1 : 0;
    }

    static float[] triple(JsonObject rules, String gender, int grade) {
        if (rules == null) {
            return null;
        }
        JsonArray byGrade = rules.getAsJsonArray("2".equals(gender) ? "girl" : "boy");
        if (byGrade == null || byGrade.size() < grade || byGrade.get(grade - 1).getAsJsonArray().size() != 3) {
            return null;
        }
        JsonArray t = byGrade.get(grade - 1).getAsJsonArray();
        return new float[]{t.get(0).getAsFloat(), t.get(1).getAsFloat(), t.get(2).getAsFloat()};
    }

    /**
     * Points 0 to 100, straight lines between the level bounds: pass is 60, middle 80, top 90,
     * and 100 one step (top - middle) beyond the top.
     */
    static int points(JsonObject rules, String gender, int grade, float value) {
        float[] t = triple(rules, gender, grade);
        boolean higher = rules.get("type").getAsInt() == 2;
        float v = higher ? value : -value;
        float top = higher ? t[0] : -t[0];
        float middle = higher ? t[1] : -t[1];
        float pass = higher ? t[2] : -t[2];
        float p;
        if (v >= top) {
            p = 90 + 10 * (v - top) / Math.max(top - middle, 0.001f);
        } else if (v >= middle) {
            p = 80 + 10 * (v - middle) / Math.max(top - middle, 0.001f);
        } else if (v >= pass) {
            p = 60 + 20 * (v - pass) / Math.max(middle - pass, 0.001f);
        } else {
            p = 60 - 60 * (pass - v) / Math.max(Math.abs(pass), 0.001f);
        }
        return Math.max(0, Math.min(100, Math.round(p)));
    }

    /** The national standard's level of a total: 90 excellent, 80 good, 60 pass. */
    static String totalLevel(int total) {
        return total >= 90 ? "3" : total >= 80 ? "2" : total >= 60 ? "1" : "0";
    }

    /** A graded item's latest record with its points and level, or null. */
    static Map<String, Object> graded(HealthState s, String studentId, String itemId) {
        Record r = s.latest(studentId, itemId);
        JsonObject rules = s.rules(itemId);
        String gender = s.gender(studentId);
        int grade = s.grade(studentId);
        if (r == null || triple(rules, gender, grade) == null) {
            return null;
        }
        float value = Float.parseFloat(r.record);
        Map<String, Object> row = row(s, itemId, r);
        row.put("show_level", "1");
        row.put("score", String.valueOf(points(rules, gender, grade, value)));
        row.put("level", String.valueOf(level(rules, gender, grade, value)));
        return row;
    }

    static Map<String, Object> row(HealthState s, String itemId, Record r) {
        JsonObject item = s.item(itemId);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("item_id", itemId);
        row.put("item_name", text(item, "item_name"));
        row.put("unit", text(item, "unit"));
        row.put("icon", text(item, "icon"));
        row.put("record", r == null ? "--" : r.record);
        row.put("time", r == null ? "" : r.date);
        row.put("show_level", "0");
        return row;
    }

    static List<String> ids(HealthState s, String key) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray(key)) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    static String bmi(String height, String weight) {
        if (height == null || weight == null) {
            return null;
        }
        float h = Float.parseFloat(height) / 100f;
        return String.format(Locale.US, "%.1f", Float.parseFloat(weight) / (h * h));
    }

    static String deadlineDate(HealthState s) {
        return text(s.seed, "deadline");
    }

    static void register(StubServer server) {
        server.route("genearch/health/student_info", req -> {
            StubState.Account account = req.account();
            String studentId = account.children.contains(account.defaultStudentId)
                    ? account.defaultStudentId : account.children.isEmpty() ? "" : account.children.get(0);
            if (studentId.isEmpty()) {
                throw new StubServer.ApiError(10402, "还没有绑定孩子");
            }
            ChildrenRoutes.Student student = state(req).student(studentId);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("student_id", studentId);
            data.put("student_name", student.student_name);
            data.put("student_image", ChildrenRoutes.imageUrl(req, student.student_image));
            data.put("class_id", student.class_id);
            data.put("school_id", student.school_id);
            return data;
        });

        server.route("genearch/health/body_info", req -> {
            String studentId = studentOf(req);
            HealthState s = state(req);
            Record height = s.latest(studentId, "2");
            Record weight = s.latest(studentId, "7");
            String bmi = bmi(height == null ? null : height.record, weight == null ? null : weight.record);
            List<Float> marks = new ArrayList<>();
            for (JsonElement e : s.seed.getAsJsonObject("bmi_marks").getAsJsonArray(s.gender(studentId))) {
                marks.add(e.getAsFloat());
            }
            String level = "";
            if (bmi != null) {
                float value = Float.parseFloat(bmi);
                level = value < marks.get(1) ? "0" : value < marks.get(2) ? "1" : value < marks.get(3) ? "2" : "3";
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bmi", bmi == null ? "--" : bmi);
            data.put("level", level);
            data.put("bmi_mark", marks);
            data.put("height", height == null ? "" : height.record);
            data.put("height_name", text(s.item("2"), "item_name"));
            data.put("height_unit", text(s.item("2"), "unit"));
            data.put("height_icon", text(s.item("2"), "icon"));
            data.put("weight", weight == null ? "" : weight.record);
            data.put("weight_name", text(s.item("7"), "item_name"));
            data.put("weight_unit", text(s.item("7"), "unit"));
            data.put("weight_icon", text(s.item("7"), "icon"));
            boolean open = LocalDate.now().toString().compareTo(deadlineDate(s)) <= 0;
            data.put("allow_click", open ? "1" : "0");
            data.put("deadline", "提交截止日期: " + deadlineDate(s));
            List<JsonElement> content = new ArrayList<>();
            JsonArray news = s.seed.getAsJsonArray("news");
            for (int i = 0; i < Math.min(s.seed.get("body_articles").getAsInt(), news.size()); i++) {
                content.add(news.get(i));
            }
            data.put("content", content);
            return data;
        });

        server.route("genearch/health/health_list", req -> {
            String studentId = studentOf(req);
            HealthState s = state(req);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String itemId : ids(s, "graded_items")) {
                Map<String, Object> row = graded(s, studentId, itemId);
                if (row != null) {
                    rows.add(row);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("periods", text(s.seed, "periods"));
            data.put("homework_record", rows);
            return data;
        });

        server.route("genearch/health/report", req -> {
            String studentId = studentOf(req);
            HealthState s = state(req);
            List<Map<String, Object>> radar = new ArrayList<>();
            List<Object> suggestions = new ArrayList<>();
            int sum = 0;
            String updated = "";
            for (String itemId : ids(s, "graded_items")) {
                Map<String, Object> row = graded(s, studentId, itemId);
                if (row == null) {
                    continue;
                }
                Map<String, Object> vertex = new LinkedHashMap<>();
                vertex.put("item_name", row.get("item_name"));
                vertex.put("size", row.get("score"));
                radar.add(vertex);
                sum += Integer.parseInt((String) row.get("score"));
                if (Integer.parseInt((String) row.get("level")) <= 1
                        && s.seed.getAsJsonObject("suggestions").has(itemId)) {
                    suggestions.add(s.seed.getAsJsonObject("suggestions").get(itemId));
                }
                String time = (String) row.get("time");
                updated = time.compareTo(updated) > 0 ? time : updated;
            }
            suggestions.add(s.seed.getAsJsonObject("suggestions").get("all"));
            Map<String, Object> data = new LinkedHashMap<>();
            int total = radar.isEmpty() ? 0 : Math.round((float) sum / radar.size());
            data.put("total_score", radar.isEmpty() ? "--" : String.valueOf(total));
            data.put("score_level", radar.isEmpty() ? "" : totalLevel(total));
            data.put("update_time", updated);
            data.put("sources", text(s.seed, "sources"));
            data.put("quality_report", radar);
            data.put("suggestion", suggestions);
            return data;
        });

        server.route("genearch/health/report_card", req -> {
            String studentId = studentOf(req);
            HealthState s = state(req);
            List<Map<String, Object>> base = new ArrayList<>();
            String tested = "";
            for (String itemId : ids(s, "body_items")) {
                Record r = s.latest(studentId, itemId);
                base.add(row(s, itemId, r));
                tested = r != null && r.date.compareTo(tested) > 0 ? r.date : tested;
            }
            List<Map<String, Object>> report = new ArrayList<>();
            int sum = 0;
            for (String itemId : ids(s, "graded_items")) {
                Map<String, Object> row = graded(s, studentId, itemId);
                if (row != null) {
                    report.add(row);
                    sum += Integer.parseInt((String) row.get("score"));
                    tested = ((String) row.get("time")).compareTo(tested) > 0 ? (String) row.get("time") : tested;
                }
            }
            ChildrenRoutes.Student student = s.student(studentId);
            ChildrenRoutes.SchoolClass klass = s.schoolClass(studentId);
            ChildrenRoutes.School school = s.school().school(student.school_id);
            int total = report.isEmpty() ? 0 : Math.round((float) sum / report.size());
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("name", student.student_name);
            info.put("gender", s.gender(studentId));
            info.put("age", student.age);
            info.put("total_score", report.isEmpty() ? "--" : String.valueOf(total));
            info.put("total_level", report.isEmpty() ? "" : totalLevel(total));
            info.put("school_year", text(s.seed, "school_year"));
            info.put("standard", text(s.seed, "standard"));
            info.put("school_name", school == null ? "" : school.school_name);
            info.put("class_name", klass.class_name);
            info.put("teacher_name", klass.teacher_name);
            info.put("test_time", tested);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("student_info", info);
            data.put("peace_score", base);
            data.put("report", report);
            data.put("other", new ArrayList<>());
            return data;
        });

        server.route("genearch/health/news", req -> {
            req.account();
            HealthState s = state(req);
            JsonArray news = s.seed.getAsJsonArray("news");
            int size = s.seed.get("news_page_size").getAsInt();
            int page = req.field("page").isEmpty() ? 1 : Integer.parseInt(req.field("page"));
            List<JsonElement> rows = new ArrayList<>();
            for (int i = (page - 1) * size; i >= 0 && i < Math.min(page * size, news.size()); i++) {
                rows.add(news.get(i));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            // The app asks next time for the page it is given here: the one after this.
            data.put("page", page + 1);
            data.put("total_pages", (news.size() + size - 1) / size);
            data.put("news", rows);
            return data;
        });

        server.route("genearch/health/exp_data", req -> {
            String studentId = studentOf(req);
            HealthState s = state(req);
            Map<String, String[]> byDate = new TreeMap<>();
            for (Record r : s.records(studentId)) {
                if (r.item_id.equals("2") || r.item_id.equals("7")) {
                    String[] day = byDate.computeIfAbsent(r.date, k -> new String[2]);
                    day[r.item_id.equals("2") ? 0 : 1] = r.record;
                }
            }
            List<Map<String, Object>> physical = new ArrayList<>();
            String height = null;
            String weight = null;
            for (Map.Entry<String, String[]> day : byDate.entrySet()) {
                height = day.getValue()[0] != null ? day.getValue()[0] : height;
                weight = day.getValue()[1] != null ? day.getValue()[1] : weight;
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("date", day.getKey());
                point.put("height", day.getValue()[0] == null ? "" : day.getValue()[0]);
                point.put("weight", day.getValue()[1] == null ? "" : day.getValue()[1]);
                String bmi = bmi(height, weight);
                point.put("bmi", bmi == null ? "" : bmi);
                physical.add(point);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("quality", s.seed.get("chart_range"));
            data.put("physical", physical);
            return data;
        });

        server.route("genearch/health/history", req -> {
            String studentId = studentOf(req);
            HealthState s = state(req);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String itemId : ids(s, "school_items")) {
                Record r = s.latest(studentId, itemId);
                Map<String, Object> row = row(s, itemId, r);
                row.put("record", r == null ? "" : r.record);
                row.remove("time");
                rows.add(row);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("physical", rows);
            return data;
        });

        server.route("genearch/health/item_add", req -> {
            String studentId = studentOf(req);
            HealthState s = state(req);
            JsonArray entries;
            try {
                entries = new JsonParser().parse(req.field("record_data")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new StubServer.ApiError(10403, "数据格式不对");
            }
            List<Record> added = new ArrayList<>();
            for (JsonElement e : entries) {
                Record r = new Record();
                r.item_id = text(e.getAsJsonObject(), "item_id");
                r.record = text(e.getAsJsonObject(), "record");
                r.date = LocalDate.now().toString();
                check(s, r);
                added.add(r);
            }
            if (added.isEmpty()) {
                throw new StubServer.ApiError(10403, "没有提交数据");
            }
            s.records(studentId).addAll(added);
            return null;
        });
    }

    /** Refuses an unknown item, an empty or non-numeric value, a half pair, a value out of range. */
    static void check(HealthState s, Record r) throws StubServer.ApiError {
        JsonObject item = s.item(r.item_id);
        if (item == null) {
            throw new StubServer.ApiError(10403, "没有这个项目: " + r.item_id);
        }
        String name = text(item, "item_name");
        boolean pair = r.item_id.equals("14") || r.item_id.equals("23");
        String[] values = r.record.split(",", -1);
        if (values.length != (pair ? 2 : 1)) {
            throw new StubServer.ApiError(10403, "请输入" + name + "记录");
        }
        JsonObject rules = s.rules(r.item_id);
        for (String value : values) {
            float v;
            try {
                v = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                throw new StubServer.ApiError(10403, "请输入" + name + "记录");
            }
            if (rules != null && rules.get("min").getAsFloat() < rules.get("max").getAsFloat()
                    && (v < rules.get("min").getAsFloat() || v > rules.get("max").getAsFloat())) {
                throw new StubServer.ApiError(10403, name + "应在" + rules.get("min").getAsString() + "-"
                        + rules.get("max").getAsString() + text(item, "unit") + "之间");
            }
        }
    }

    static HealthState state(StubServer.Request req) {
        return req.state.area(HealthState.class);
    }
}
