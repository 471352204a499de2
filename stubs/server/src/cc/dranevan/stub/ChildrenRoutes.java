// Part of the server stand-in (see StubServer): genearch/children/* and genearch/homework/child_list,
// common/school_list, genearch/mine/children_verify_list and change_remark (ChildrenApi's paths).
package cc.dranevan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ChildrenRoutes {

    /**
     * The school (data/children.json: schools, classes, students, parent identities) and who is
     * bound to which student. Other areas read it with state.area(ChildrenRoutes.State.class):
     * student(id), schoolClass(id), school(id). A parent's bound, agreed students are
     * StubState.Account.children (in the order they were agreed) and the one the tabs load is
     * Account.defaultStudentId: the first agreed child becomes the default, genearch/children/default
     * changes it, and when the default child is deleted or unbound the first one left takes its
     * place ("" when none is left). A test binds a child at once with bindAgreed(account, id).
     */
    public static class State {
        public final List<Identity> identities;
        public final List<School> schools;
        public final List<SchoolClass> classes;
        public final List<Student> students;
        public final List<Binding> bindings = new ArrayList<>();
        /** Remarks a parent gave another parent: "ownerAccountId|parentAccountId" -> remark. */
        public final Map<String, String> remarks = new HashMap<>();
        /** Image files served under their path (student avatars, seeded and uploaded). */
        final Map<String, byte[]> images = new HashMap<>();
        private final StubState stub;
        private int nextBindingId = 1;
        private int nextImage = 1;

        public State(StubState state) {
            stub = state;
            JsonObject seed = StubState.seed("children");
            Gson gson = new Gson();
            identities = list(gson, seed, "identities", new TypeToken<List<Identity>>() { }.getType());
            schools = list(gson, seed, "schools", new TypeToken<List<School>>() { }.getType());
            classes = list(gson, seed, "classes", new TypeToken<List<SchoolClass>>() { }.getType());
            students = list(gson, seed, "students", new TypeToken<List<Student>>() { }.getType());
            for (Student student : students) {
                if (!student.student_image.isEmpty()) {
                    images.put(student.student_image, png(0x7fb8e6));
                }
            }
        }

        /**
         * Accounts seeded or set up with children (Account.children) get their bindings: the
         * first parent of a student is its main account, later ones auxiliary accounts.
         */
        public State sync() {
            for (StubState.Account account : stub.accountsByPhone.values()) {
                for (String id : new ArrayList<>(account.children)) {
                    if (binding(account, id) == null && student(id) != null) {
                        Binding binding = new Binding();
                        binding.id = String.valueOf(nextBindingId++);
                        binding.account = account;
                        binding.studentId = id;
                        binding.identity = "1";
                        binding.relation = main(id) == null ? "1" : "2";
                        bindings.add(binding);
                    }
                }
            }
            return this;
        }

        private static <T> List<T> list(Gson gson, JsonObject seed, String name, java.lang.reflect.Type type) {
            List<T> list = seed.has(name) ? gson.<List<T>>fromJson(seed.get(name), type) : null;
            return list == null ? new ArrayList<T>() : list;
        }

        public Student student(String id) {
            for (Student student : students) {
                if (student.student_id.equals(id)) {
                    return student;
                }
            }
            return null;
        }

        public SchoolClass schoolClass(String id) {
            for (SchoolClass schoolClass : classes) {
                if (schoolClass.class_id.equals(id)) {
                    return schoolClass;
                }
            }
            return null;
        }

        public School school(String id) {
            for (School school : schools) {
                if (school.school_id.equals(id)) {
                    return school;
                }
            }
            return null;
        }

        public String identityName(String id) {
            for (Identity identity : identities) {
                if (identity.id.equals(id)) {
                    return identity.name;
                }
            }
            return null;
        }

        public Binding binding(StubState.Account account, String studentId) {
            for (Binding binding : bindings) {
                if (binding.account == account && binding.studentId.equals(studentId)) {
                    return binding;
                }
            }
            return null;
        }

        public List<Binding> bindingsOf(String studentId) {
            List<Binding> list = new ArrayList<>();
            for (Binding binding : bindings) {
                if (binding.studentId.equals(studentId)) {
                    list.add(binding);
                }
            }
            return list;
        }

        public List<Binding> bindingsOf(StubState.Account account) {
            List<Binding> list = new ArrayList<>();
            for (Binding binding : bindings) {
                if (binding.account == account) {
                    list.add(binding);
                }
            }
            return list;
        }

        /** The student's main account's binding (relation "1"), or null. */
        public Binding main(String studentId) {
            for (Binding binding : bindingsOf(studentId)) {
                if ("1".equals(binding.relation)) {
                    return binding;
                }
            }
            return null;
        }

        /**
         * A bind request: with no main account yet the parent becomes it at once; otherwise the
         * request waits in review (relation "3") until the main account agrees.
         */
        public Binding bind(StubState.Account account, String studentId, String identity) {
            Binding binding = new Binding();
            binding.id = String.valueOf(nextBindingId++);
            binding.account = account;
            binding.studentId = studentId;
            binding.identity = identity;
            bindings.add(binding);
            if (main(studentId) == null) {
                binding.relation = "1";
                agreed(binding);
            } else {
                binding.relation = "3";
            }
            return binding;
        }

        /** The main account agrees: the request becomes an auxiliary account (relation "2"). */
        public void agree(Binding binding) {
            binding.relation = "2";
            agreed(binding);
        }

        private void agreed(Binding binding) {
            StubState.Account account = binding.account;
            if (!account.children.contains(binding.studentId)) {
                account.children.add(binding.studentId);
            }
            if (account.defaultStudentId.isEmpty()) {
                account.defaultStudentId = binding.studentId;
            }
        }

        /** For tests of other areas: the account is bound to the student and agreed at once. */
        public Binding bindAgreed(StubState.Account account, String studentId) {
            sync();
            Binding binding = binding(account, studentId);
            if (binding == null) {
                binding = bind(account, studentId, "1");
            }
            if ("3".equals(binding.relation)) {
                agree(binding);
            }
            return binding;
        }

        public void unbind(Binding binding) {
            bindings.remove(binding);
            StubState.Account account = binding.account;
            account.children.remove(binding.studentId);
            if (binding.studentId.equals(account.defaultStudentId)) {
                account.defaultStudentId = account.children.isEmpty() ? "" : account.children.get(0);
            }
        }

        /** "1" when the account has a bound child or a request in review. */
        public String haveChild(StubState.Account account) {
            return bindingsOf(account).isEmpty() ? "0" : "1";
        }

        /** "1" when the account's only bindings are requests in review (the pending audit screen). */
        public String isReview(StubState.Account account) {
            return "1".equals(haveChild(account)) && account.children.isEmpty() ? "1" : "0";
        }

        String storeImage(byte[] bytes) {
            String path = "images/upload/" + (nextImage++) + ".png";
            images.put(path, bytes);
            return path;
        }
    }

    public static class Identity {
        public String id = "";
        public String name = "";
    }

    public static class School {
        public String school_id = "";
        public String school_name = "";
    }

    public static class SchoolClass {
        public String class_id = "";
        public String school_id = "";
        public String class_name = "";
        public String grade = "";
        public String teacher_name = "";
    }

    public static class Student {
        public String student_id = "";
        public String student_name = "";
        public String student_code = "";
        public String student_number = "";
        public String gender = "";
        public String age = "";
        public String school_id = "";
        public String class_id = "";
        /** A path on this server; answers give it as a full URL (imageUrl). */
        public String student_image = "";
    }

    /** One parent bound (or asking to be bound) to one student. */
    public static class Binding {
        public String id;
        public StubState.Account account;
        public String studentId;
        /** The parent identity's id (data identities, the app's lp10_parent_identity_items_id). */
        public String identity;
        /** "1" main account, "2" auxiliary account, "3" a request in review. */
        public String relation;
        /** "1" while the request may be sent again, "0" once it was (once a day). */
        public String repeat = "1";
    }

    static void register(StubServer server) {
        final StubState stub = server.state;
        server.rawRoute("files/children", req -> {
            byte[] bytes = state(stub).images.get(req.field("path"));
            if (bytes == null) {
                throw new StubServer.ApiError(404, "no such image");
            }
            return bytes;
        });

        server.route("common/school_list", req -> {
            String name = req.field("name");
            List<Object> list = new ArrayList<>();
            for (School school : state(stub).schools) {
                if (school.school_name.contains(name)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("school_id", school.school_id);
                    item.put("school_name", school.school_name);
                    list.add(item);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("schools", list);
            return data;
        });

        server.route("genearch/children/children_bind_status", req -> {
            StubState.Account account = req.account();
            State state = state(stub);
            Student student = find(state, req.field("school_id"), req.field("student_code"), req.field("student_name"));
            if (state.binding(account, student.student_id) != null) {
                throw new StubServer.ApiError(1, "您已经添加过这个孩子了");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", state.main(student.student_id) == null ? "0" : "1");
            return data;
        });

        server.route("genearch/children/add", req -> {
            StubState.Account account = req.account();
            State state = state(stub);
            String identity = req.field("identity");
            if (state.identityName(identity) == null) {
                throw new StubServer.ApiError(1, "请选择您的身份");
            }
            Student student = find(state, req.field("school_id"), req.field("id_card"), req.field("student_name"));
            if (state.binding(account, student.student_id) != null) {
                throw new StubServer.ApiError(1, "您已经添加过这个孩子了");
            }
            state.bind(account, student.student_id, identity);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", account.token);
            data.put("have_child", state.haveChild(account));
            data.put("is_review", state.isReview(account));
            return data;
        });

        server.route("genearch/children/add_again", req -> {
            StubState.Account account = req.account();
            Binding binding = null;
            for (Binding each : state(stub).bindingsOf(account)) {
                if (each.id.equals(req.field("id"))) {
                    binding = each;
                }
            }
            if (binding == null || !"3".equals(binding.relation)) {
                throw new StubServer.ApiError(1, "没有待审核的申请");
            }
            if ("0".equals(binding.repeat)) {
                throw new StubServer.ApiError(1, "每天只能重发一次申请,请耐心等待");
            }
            binding.repeat = "0";
            return null;
        });

        server.route("genearch/children/review_list", req -> {
            StubState.Account account = req.account();
            State state = state(stub);
            List<Object> children = new ArrayList<>();
            for (Binding binding : state.bindingsOf(account)) {
                if ("3".equals(binding.relation)) {
                    Student student = state.student(binding.studentId);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", binding.id);
                    item.put("student_avatar", imageUrl(req, student.student_image));
                    item.put("student_name", student.student_name);
                    item.put("identity_type", state.identityName(binding.identity));
                    item.put("status", binding.repeat);
                    children.add(item);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("children", children);
            data.put("have_child", state.haveChild(account));
            data.put("is_review", state.isReview(account));
            return data;
        });

        server.route("genearch/children/list", req -> {
            StubState.Account account = req.account();
            State state = state(stub);
            List<Object> children = new ArrayList<>();
            for (Binding binding : state.bindingsOf(account)) {
                Student student = state.student(binding.studentId);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("student_id", student.student_id);
                item.put("student_name", student.student_name);
                item.put("student_image", imageUrl(req, student.student_image));
                item.put("is_default", student.student_id.equals(account.defaultStudentId) ? "1" : "0");
                item.put("status", "3".equals(binding.relation) ? "0" : "1");
                children.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("children", children);
            return data;
        });

        server.route("genearch/homework/child_list", req -> {
            StubState.Account account = req.account();
            State state = state(stub);
            List<Object> list = new ArrayList<>();
            for (String id : account.children) {
                Student student = state.student(id);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("student_id", student.student_id);
                item.put("student_name", student.student_name);
                item.put("student_image", imageUrl(req, student.student_image));
                list.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("child_list", list);
            return data;
        });

        server.route("genearch/children/default", req -> {
            StubState.Account account = req.account();
            String id = req.field("student_id");
            if (!account.children.contains(id)) {
                throw new StubServer.ApiError(1, "这个孩子还没有通过审核");
            }
            account.defaultStudentId = id;
            return null;
        });

        server.route("genearch/children/student/del", req -> {
            StubState.Account account = req.account();
            State state = state(stub);
            Binding binding = state.binding(account, req.field("student_id"));
            if (binding == null) {
                throw new StubServer.ApiError(1, "没有这个孩子");
            }
            if ("1".equals(binding.relation)) {
                throw new StubServer.ApiError(1, "主要管理账号不能删除孩子");
            }
            state.unbind(binding);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("have_child", state.haveChild(account));
            data.put("is_review", state.isReview(account));
            return data;
        });

        server.route("genearch/mine/children_verify_list", req -> {
            StubState.Account account = req.account();
            State state = state(stub);
            Binding own = state.binding(account, req.field("student_id"));
            if (own == null) {
                throw new StubServer.ApiError(1, "没有这个孩子");
            }
            Student student = state.student(own.studentId);
            SchoolClass schoolClass = state.schoolClass(student.class_id);
            School school = state.school(student.school_id);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("data_id", own.id);
            info.put("parent_identity", state.identityName(own.identity));
            info.put("student_name", student.student_name);
            info.put("student_number", student.student_number);
            info.put("pic", imageUrl(req, student.student_image));
            info.put("student_code", student.student_code);
            info.put("school_name", school == null ? "" : school.school_name);
            info.put("school_class", schoolClass == null ? "" : schoolClass.class_name);
            info.put("review_status", "3".equals(own.relation) ? "0" : "1");
            info.put("parent_identity_status", "1".equals(own.relation) ? "1" : "2");
            info.put("is_default", student.student_id.equals(account.defaultStudentId) ? "1" : "0");
            info.put("repeat_status", own.repeat);
            List<Object> parents = new ArrayList<>();
            // A request in review sees only its own row; a bound parent sees every guardian.
            for (Binding binding : "3".equals(own.relation) ? java.util.Collections.singletonList(own)
                    : state.bindingsOf(student.student_id)) {
                parents.add(parentRow(req, state, account, binding));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("student_info", info);
            data.put("bind_student_info", parents);
            return data;
        });

        server.route("genearch/mine/change_remark", req -> {
            StubState.Account account = req.account();
            String remark = req.field("remark").trim();
            if (remark.isEmpty()) {
                throw new StubServer.ApiError(1, "请输入备注");
            }
            if (accountById(stub, req.field("to_parent_id")) == null) {
                throw new StubServer.ApiError(1, "没有这个监护人");
            }
            state(stub).remarks.put(account.id + "|" + req.field("to_parent_id"), remark);
            return null;
        });

        server.route("genearch/children/account/agree", req -> {
            State state = state(stub);
            Binding binding = guardianBinding(stub, state, req);
            if (!"3".equals(binding.relation)) {
                throw new StubServer.ApiError(1, "该账号已经是辅助账号");
            }
            state.agree(binding);
            return null;
        });

        server.route("genearch/children/account/del", req -> {
            State state = state(stub);
            Binding binding = guardianBinding(stub, state, req);
            if ("1".equals(binding.relation)) {
                throw new StubServer.ApiError(1, "不能删除主要管理账号");
            }
            state.unbind(binding);
            return null;
        });

        server.route("genearch/children/bind_master_param", req -> {
            StubState.Account account = req.account();
            State state = state(stub);
            StubState.Account applicant = accountById(stub, req.field("apply_account_id"));
            if (applicant != null) {
                // The applicant's binding on a student the caller is bound to, a request first.
                Binding found = null;
                for (Binding binding : state.bindingsOf(applicant)) {
                    Binding own = state.binding(account, binding.studentId);
                    if (own != null && !"3".equals(own.relation) && (found == null || "3".equals(binding.relation))) {
                        found = binding;
                    }
                }
                if (found != null) {
                    Map<String, Object> data = parentRow(req, state, account, found);
                    Binding own = state.binding(account, found.studentId);
                    data.put("parent_identity_status", "1".equals(own.relation) ? "1" : "2");
                    return data;
                }
            }
            throw new StubServer.ApiError(1, "该申请已不存在");
        });

        server.route("genearch/children/children_image_change", req -> {
            StubState.Account account = req.account();
            State state = state(stub);
            Binding binding = state.binding(account, req.field("student_id"));
            if (binding == null || !"1".equals(binding.relation)) {
                throw new StubServer.ApiError(1, "只有主要管理账号可以修改孩子头像");
            }
            byte[] file = req.files.get("value");
            if (file == null || file.length == 0) {
                throw new StubServer.ApiError(1, "请选择图片");
            }
            state.student(binding.studentId).student_image = state.storeImage(file);
            return null;
        });
    }

    private static State state(StubState stub) {
        return stub.area(State.class).sync();
    }

    /** The student of this school with this code and name; a refusal when there is none. */
    private static Student find(State state, String schoolId, String code, String name) throws StubServer.ApiError {
        for (Student student : state.students) {
            if (student.school_id.equals(schoolId) && student.student_code.equals(code)
                    && student.student_name.equals(name.trim())) {
                return student;
            }
        }
        throw new StubServer.ApiError(1, "没有找到这个孩子,请核对学号和姓名");
    }

    /** For agree and remove: the other parent's binding, when the caller is the main account. */
    private static Binding guardianBinding(StubState stub, State state, StubServer.Request req) throws StubServer.ApiError {
        StubState.Account account = req.account();
        String studentId = req.field("student_id");
        Binding own = state.binding(account, studentId);
        if (own == null || !"1".equals(own.relation)) {
            throw new StubServer.ApiError(1, "只有主要管理账号可以管理监护人");
        }
        StubState.Account other = accountById(stub, req.field("account_id"));
        Binding binding = other == null ? null : state.binding(other, studentId);
        if (binding == null) {
            throw new StubServer.ApiError(1, "该申请已不存在");
        }
        return binding;
    }

    private static Map<String, Object> parentRow(StubServer.Request req, State state, StubState.Account viewer, Binding binding) {
        StubState.Account parent = binding.account;
        String remark = state.remarks.get(viewer.id + "|" + parent.id);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", binding.id);
        row.put("parent_id", parent.id);
        row.put("student_id", binding.studentId);
        row.put("identity_type", state.identityName(binding.identity));
        row.put("student_name", state.student(binding.studentId).student_name);
        row.put("relation", binding.relation);
        row.put("parent_name", remark != null ? remark : parent.name);
        row.put("parent_phone", parent.phone);
        row.put("parent_pic", imageUrl(req, parent.avatar));
        row.put("is_current", parent == viewer ? "1" : "0");
        return row;
    }

    static StubState.Account accountById(StubState stub, String id) {
        for (StubState.Account account : stub.accountsByPhone.values()) {
            if (account.id.equals(id)) {
                return account;
            }
        }
        return null;
    }

    /** A stored image path as a full URL on this server (the host the app called). */
    static String imageUrl(StubServer.Request req, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path == null ? "" : path;
        }
        return "http://" + req.headers.get("host") + "/files/children?path=" + path;
    }

    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
