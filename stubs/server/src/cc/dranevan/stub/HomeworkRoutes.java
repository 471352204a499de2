// Part of the server stand-in (see StubServer): genearch/homework/* but child_list and do_work:
// today's summary, a day's list, submitting the day, and the history computed from the days
// stored in HomeworkState (what do_work records and finish_work submits shows up here).
package cc.dranevan.stub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HomeworkRoutes {
    /** Rows of history_all per page. */
    static final int PAGE_SIZE = 10;
    /** Days the day tab's chart covers, today included. */
    static final int DAY_SPAN = 14;

    static void register(StubServer server) {
        server.route("genearch/homework/today_list", req -> todayList(server.state, req));
        server.route("genearch/homework/work_list", req -> {
            req.account();
            HomeworkState hs = server.state.area(HomeworkState.class);
            return workList(server.state, hs.day(req.field("student_id"), req.field("work_date")));
        });
        server.route("genearch/homework/finish_work", req -> {
            req.account();
            HomeworkState hs = server.state.area(HomeworkState.class);
            return finishWork(hs.day(req.field("student_id"), req.field("homework_date")));
        });
        server.route("genearch/homework/history", req -> {
            req.account();
            HomeworkState hs = server.state.area(HomeworkState.class);
            List<HomeworkState.Day> days = hs.daysOf(req.field("student_id"));
            String type = req.field("date_type");
            return "1".equals(type) ? historyDays(days) : historyCycles(days, "2".equals(type));
        });
        server.route("genearch/homework/history_all", req -> {
            req.account();
            HomeworkState hs = server.state.area(HomeworkState.class);
            int page = 1;
            try {
                page = Integer.parseInt(req.field("page"));
            } catch (NumberFormatException ignored) {
            }
            return historyAll(hs.daysOf(req.field("student_id")), page);
        });
    }

    // ---------------------------------------------------------------------------------- today

    static Object todayList(StubState state, StubServer.Request req) throws StubServer.ApiError {
        StubState.Account account = req.account();
        String studentId = account.defaultStudentId;
        if ((studentId == null || studentId.isEmpty()) && !account.children.isEmpty()) {
            studentId = account.children.get(0);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (studentId == null || studentId.isEmpty()) {
            out.put("has_work", "0");
            return out;
        }
        HomeworkState hs = state.area(HomeworkState.class);
        out.put("student_info", studentInfo(state, req, studentId));
        HomeworkState.Day day = hs.day(studentId, HomeworkState.today());
        if (day == null) {
            out.put("has_work", "0");
            return out;
        }
        out.put("has_work", "1");
        // Yesterday's best: the best score of yesterday's submitted days in the child's class,
        // ties to the first.
        String classId = str(studentInfo(state, null, studentId), "class_id");
        HomeworkState.Day best = null;
        for (HomeworkState.Day d : hs.days) {
            if (d.submitted && d.date.equals(HomeworkState.dateOf(-1)) && classId.equals(str(studentInfo(state, null, d.studentId), "class_id"))
                    && (best == null || d.score() > best.score())) {
                best = d;
            }
        }
        if (best != null) {
            JsonObject info = studentInfo(state, req, best.studentId);
            out.put("yesterday_best_child_name", str(info, "student_name"));
            out.put("yesterday_best_child_avatar", str(info, "student_image"));
            out.put("yesterday_best_child_date", best.date);
        }
        int completed = 0;
        for (HomeworkState.Day d : hs.days) {
            if (d.date.equals(day.date) && !d.items.isEmpty() && d.done() == d.items.size()
                    && classId.equals(str(studentInfo(state, null, d.studentId), "class_id"))) {
                completed++;
            }
        }
        Map<String, Object> work = new LinkedHashMap<>();
        work.put("work_date", day.date);
        work.put("student_homework_id", day.items.isEmpty() ? "" : day.items.get(0).id);
        work.put("homework_id", day.studentId + "-" + day.date);
        work.put("homework_item_id", day.items.isEmpty() ? "" : day.items.get(0).homework_item_id);
        work.put("work_nums", String.valueOf(day.items.size()));
        work.put("surplus", String.valueOf(day.items.size() - day.done()));
        work.put("complete_children_num", String.valueOf(completed));
        work.put("teacher_name", day.teacher);
        work.put("finish_time", day.finishTime);
        work.put("is_submit", day.submitted ? "1" : "0");
        work.put("allow_submit", day.allowSubmit);
        out.put("work_data", work);
        return out;
    }

    // ------------------------------------------------------------------------------ work list

    static Object workList(StubState state, HomeworkState.Day day) throws StubServer.ApiError {
        if (day == null) {
            throw new StubServer.ApiError(10404, "当天没有作业");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("teacher", day.teacher);
        info.put("finish_time", day.finishTime);
        info.put("status", day.submitted ? "1" : "0");
        info.put("num", String.valueOf(day.items.size()));
        info.put("surplus", String.valueOf(day.items.size() - day.done()));
        info.put("student_id", day.studentId);
        info.put("allow_submit", day.submitted ? "0" : day.allowSubmit);
        info.put("homework_date", day.date);
        out.put("work_info", info);
        out.put("work_data", day.items);
        JsonObject student = studentInfo(state, null, day.studentId);
        Map<String, Object> score = new LinkedHashMap<>();
        score.put("student_name", str(student, "student_name"));
        score.put("num", String.valueOf(day.items.size()));
        score.put("surplus", String.valueOf(day.items.size() - day.done()));
        score.put("homework_date", day.date);
        score.put("gender", str(student, "gender"));
        score.put("age", str(student, "age"));
        score.put("teacher", day.teacher);
        score.put("finish_time", day.finishTime);
        score.put("take_time", String.valueOf(minutes(day.takeTime())));
        score.put("calorie", String.valueOf(day.calorie()));
        score.put("score", day.checked ? String.valueOf(day.score()) : "");
        score.put("level", day.checked ? level(day.score()) : "");
        score.put("submit_time", day.submitTime);
        score.put("teacher_comment", day.checked ? day.comment : "");
        score.put("checked", day.checked ? "1" : "0");
        out.put("score_info", score);
        return out;
    }

    static Object finishWork(HomeworkState.Day day) throws StubServer.ApiError {
        if (day == null) {
            throw new StubServer.ApiError(10404, "当天没有作业");
        }
        if (day.submitted) {
            throw new StubServer.ApiError(10409, "今日作业已经提交过了");
        }
        if (!"1".equals(day.allowSubmit)) {
            throw new StubServer.ApiError(10403, "现在不能提交作业");
        }
        if (day.done() == 0) {
            throw new StubServer.ApiError(10400, "还没有完成任何作业");
        }
        day.submitted = true;
        day.submitTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("calorie", String.valueOf(day.calorie()));
        out.put("take_time", String.valueOf(minutes(day.takeTime())));
        out.put("surplus", String.valueOf(day.items.size() - day.done()));
        out.put("num", String.valueOf(day.items.size()));
        return out;
    }

    // -------------------------------------------------------------------------------- history

    /** One row per day of the last DAY_SPAN days; days without homework have work_status "1". */
    static Object historyDays(List<HomeworkState.Day> days) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (days.isEmpty()) {
            // A student with no homework yet: no list at all.
            return out;
        }
        List<Object> rows = new ArrayList<>();
        for (int i = DAY_SPAN - 1; i >= 0; i--) {
            String date = HomeworkState.dateOf(-i);
            HomeworkState.Day day = null;
            for (HomeworkState.Day d : days) {
                if (d.date.equals(date)) {
                    day = d;
                }
            }
            rows.add(dayRow(day, date));
        }
        out.put("homework_data", rows);
        return out;
    }

    static Map<String, Object> dayRow(HomeworkState.Day day, String date) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("homework_date", date);
        if (day == null) {
            row.put("total_score", "0");
            row.put("work_status", "1");
            return row;
        }
        row.put("total_score", String.valueOf(day.score()));
        row.put("status", day.submitted ? "1" : "0");
        row.put("total_score_level", level(day.score()));
        row.put("take_time", String.valueOf(minutes(day.takeTime())));
        row.put("calorie", String.valueOf(day.calorie()));
        row.put("required_items", String.valueOf(day.items.size()));
        row.put("complete_required_items", String.valueOf(day.done()));
        row.put("work_status", day.submitted ? "3" : "2");
        row.put("work_image", day.items.isEmpty() ? "" : day.items.get(0).icon);
        return row;
    }

    /** Weeks (Monday to Sunday) or months, the last four, each with its days and totals. */
    static Object historyCycles(List<HomeworkState.Day> days, boolean weeks) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (days.isEmpty()) {
            return out;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<Object> cycles = new ArrayList<>();
        for (int n = 3; n >= 0; n--) {
            Calendar begin = Calendar.getInstance();
            if (weeks) {
                begin.setFirstDayOfWeek(Calendar.MONDAY);
                begin.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                begin.add(Calendar.DATE, -7 * n);
            } else {
                begin.set(Calendar.DAY_OF_MONTH, 1);
                begin.add(Calendar.MONTH, -n);
            }
            Calendar end = (Calendar) begin.clone();
            if (weeks) {
                end.add(Calendar.DATE, 6);
            } else {
                end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            String from = f.format(begin.getTime());
            String to = f.format(end.getTime());
            List<HomeworkState.Day> in = new ArrayList<>();
            for (HomeworkState.Day d : days) {
                if (d.date.compareTo(from) >= 0 && d.date.compareTo(to) <= 0) {
                    in.add(d);
                }
            }
            Map<String, Object> cycle = summary(in);
            cycle.put("take_calorie", cycle.remove("calorie"));
            cycle.put("begin_date", from);
            cycle.put("end_date", to);
            cycle.put("cycle_sort", String.valueOf(4 - n));
            cycle.put("cycle_name", weeks ? "第" + (4 - n) + "周" : (begin.get(Calendar.MONTH) + 1) + "月");
            List<Object> items = new ArrayList<>();
            for (HomeworkState.Day d : in) {
                Map<String, Object> item = dayRow(d, d.date);
                item.put("student_id", d.studentId);
                item.put("submit_time", d.submitTime);
                items.add(item);
            }
            cycle.put("homework_items", items);
            cycles.add(cycle);
        }
        out.put("homework_data", cycles);
        return out;
    }

    /** The all tab: a summary of every day and the days newest first, PAGE_SIZE a page. */
    static Object historyAll(List<HomeworkState.Day> days, int page) {
        Map<String, Object> out = new LinkedHashMap<>();
        int totalPages = (days.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        out.put("total_pages", totalPages);
        out.put("page", page);
        out.put("work_info", summary(days));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(days.size(), page * PAGE_SIZE); i++) {
            HomeworkState.Day d = days.get(days.size() - 1 - i);
            rows.add(dayRow(d, d.date));
        }
        out.put("homework_data", rows);
        return out;
    }

    static Map<String, Object> summary(List<HomeworkState.Day> days) {
        int best = 0;
        int lowest = 0;
        int sum = 0;
        int submitted = 0;
        int complete = 0;
        int calorie = 0;
        int seconds = 0;
        for (HomeworkState.Day d : days) {
            int score = d.score();
            if (d.submitted) {
                lowest = submitted == 0 ? score : Math.min(lowest, score);
                best = Math.max(best, score);
                sum += score;
                submitted++;
            }
            if (!d.items.isEmpty() && d.done() == d.items.size()) {
                complete++;
            }
            calorie += d.calorie();
            seconds += d.takeTime();
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("days", String.valueOf(days.size()));
        s.put("homework_days", String.valueOf(days.size()));
        s.put("take_time", String.valueOf(minutes(seconds)));
        s.put("calorie", String.valueOf(calorie));
        s.put("best_score", String.valueOf(best));
        s.put("avg_score", String.valueOf(submitted == 0 ? 0 : Math.round((float) sum / submitted)));
        s.put("lowest_score", String.valueOf(lowest));
        s.put("submit_count", String.valueOf(submitted));
        s.put("unsubmit_count", String.valueOf(days.size() - submitted));
        s.put("complete_count", String.valueOf(complete));
        s.put("uncomplete_count", String.valueOf(days.size() - complete));
        return s;
    }

    // -------------------------------------------------------------------------------- helpers

    static int minutes(int seconds) {
        return (seconds + 59) / 60;
    }

    /** The level of a score on the app's scale: 3 优秀 (90+), 2 良好 (80+), 1 及格 (60+), 0 below. */
    static String level(int score) {
        return score >= 90 ? "3" : score >= 80 ? "2" : score >= 60 ? "1" : "0";
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /**
     * The student as the children area keeps it (ChildrenRoutes.State), in StudentInfoEntity's
     * field names, with the class and the school; the picture as a URL when a call is at hand.
     */
    static JsonObject studentInfo(StubState state, StubServer.Request req, String studentId) {
        ChildrenRoutes.State children = state.area(ChildrenRoutes.State.class);
        ChildrenRoutes.Student student = children.student(studentId);
        JsonObject info = new JsonObject();
        info.addProperty("id", studentId);
        info.addProperty("student_id", studentId);
        if (student == null) {
            return info;
        }
        info.addProperty("student_name", student.student_name);
        info.addProperty("student_image", req == null ? student.student_image : ChildrenRoutes.imageUrl(req, student.student_image));
        info.addProperty("student_code", student.student_code);
        // The app reads gender "1" as a boy.
        info.addProperty("gender", "男".equals(student.gender) ? "1" : "女".equals(student.gender) ? "2" : student.gender);
        info.addProperty("age", student.age);
        info.addProperty("class_id", student.class_id);
        ChildrenRoutes.SchoolClass schoolClass = children.schoolClass(student.class_id);
        ChildrenRoutes.School school = children.school(student.school_id);
        info.addProperty("grade", schoolClass == null ? "" : schoolClass.grade);
        info.addProperty("school_name", school == null ? "" : school.school_name);
        return info;
    }
}
