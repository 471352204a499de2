// Part of the server stand-in (see StubServer): genearch/mine/*.
// (genearch/mine/change_remark and children_verify_list are ChildrenApi's, in ChildrenRoutes.)
package cc.dranevan.stub;

import java.util.LinkedHashMap;
import java.util.Map;

class MineRoutes {
    static void register(StubServer server) {
        StubState stub = server.state;

        // The mine tab: the caller's account as it stands now (name, avatar and phone change through
        // user/*) and its default child with school and the caller's identity to it (MineData).
        server.route("genearch/mine/get_default_children", req -> {
            StubState.Account account = req.account();
            ChildrenRoutes.State children = stub.area(ChildrenRoutes.State.class);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("parent_name", account.name);
            data.put("parent_pic", ChildrenRoutes.imageUrl(req, account.avatar));
            data.put("parent_phone", account.phone);
            ChildrenRoutes.Student student = children.student(account.defaultStudentId);
            if (student == null) {
                throw new StubServer.ApiError(90008, "请先添加孩子");
            }
            ChildrenRoutes.School school = children.school(student.school_id);
            ChildrenRoutes.Binding binding = children.binding(account, student.student_id);
            data.put("student_id", student.student_id);
            data.put("student_name", student.student_name);
            data.put("student_image", ChildrenRoutes.imageUrl(req, student.student_image));
            data.put("school_name", school == null ? "" : school.school_name);
            data.put("parent_cell", binding == null ? "" : children.identityName(binding.identity));
            return data;
        });
    }
}
