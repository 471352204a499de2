// Part of the server stand-in (see StubServer): genearch/assignment/*, and the items' pages and
// videos under files/assignment/. The caller's student is the account's default student (the
// first bound child when none is set); its name and picture come from ChildrenRoutes' state.
package cc.dranevan.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AssignmentRoutes {
    static final int PAGE_SIZE = 10;

    static void register(StubServer server) {
        server.route("genearch/assignment/today", req -> {
            String studentId = student(req.account());
            AssignmentState work = req.state.area(AssignmentState.class);
            String today = HomeworkState.today();
            String base = "http://" + req.headers.getOrDefault("host", "127.0.0.1") + "/";
            List<Map<String, Object>> items = new ArrayList<>();
            for (AssignmentState.Item item : work.items) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("work_item_id", item.id);
                row.put("work_item_name", item.name);
                row.put("work_item_detail", item.detail);
                row.put("work_item_finish", work.isDone(studentId, today, item.id) ? 1 : 0);
                row.put("work_item_url", base + "files/assignment/" + item.id + ".html");
                row.put("work_item_vedio", item.videoSize > 0 ? base + "files/assignment/" + item.id + ".mp4" : "");
                row.put("work_item_vedio_img", "");
                row.put("work_item_vedio_size", String.valueOf(item.videoSize));
                items.add(row);
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("allow", 1);
            info.put("start_time", work.startTime);
            info.put("end_time", work.endTime);
            info.put("items", items);
            Map<String, Object> student = new LinkedHashMap<>();
            student.put("student_id", studentId);
            ChildrenRoutes.Student child = req.state.area(ChildrenRoutes.State.class).student(studentId);
            if (child != null) {
                student.put("student_name", child.student_name);
                student.put("student_image", ChildrenRoutes.imageUrl(req, child.student_image));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("work_info", info);
            out.put("student_info", student);
            return out;
        });
        server.route("genearch/assignment/finish", req -> {
            String studentId = student(req.account());
            AssignmentState work = req.state.area(AssignmentState.class);
            AssignmentState.Item item = work.item(req.field("work_item_id"));
            if (item == null) {
                throw new StubServer.ApiError(10404, "作业不存在");
            }
            String feel = req.field("feel_type");
            String useTime = req.field("use_time_type");
            if (!feel.matches("[123]") || !useTime.matches("[123]")) {
                throw new StubServer.ApiError(10400, "请选择完成情况和用时");
            }
            String today = HomeworkState.today();
            if (work.isDone(studentId, today, item.id)) {
                throw new StubServer.ApiError(10410, "今天的这项作业已经完成了");
            }
            work.finish(studentId, today, item.id, feel, useTime);
            return null;
        });
        server.route("genearch/assignment/list", req -> {
            req.account();
            String studentId = req.field("student_id");
            AssignmentState work = req.state.area(AssignmentState.class);
            List<Map<String, Object>> all = new ArrayList<>();
            for (String date : work.dates()) {
                for (AssignmentState.Item item : work.items) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("name", item.name);
                    row.put("date", date);
                    row.put("state", work.isDone(studentId, date, item.id) ? 1 : 0);
                    all.add(row);
                }
            }
            int page = Math.max(1, (int) HomeworkState.parse(req.field("page")));
            int lastPage = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
            Map<String, Object> out = new LinkedHashMap<>();
            // A page without records has no list at all.
            if (from < all.size()) {
                out.put("records", all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
            }
            out.put("page", page);
            out.put("last_page", lastPage);
            return out;
        });
        AssignmentState work = server.state.area(AssignmentState.class);
        for (AssignmentState.Item item : work.items) {
            server.rawRoute("files/assignment/" + item.id + ".html", req -> ("<html><body><h1>" + item.name
                    + "</h1><p>" + item.detail + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            if (item.videoSize > 0) {
                server.rawRoute("files/assignment/" + item.id + ".mp4", req -> AssignmentState.video(item));
            }
        }
    }

    static String student(StubState.Account account) throws StubServer.ApiError {
        if (!account.defaultStudentId.isEmpty()) {
            return account.defaultStudentId;
        }
        if (account.children.isEmpty()) {
            throw new StubServer.ApiError(10404, "还没有绑定孩子");
        }
        return account.children.get(0);
    }
}
