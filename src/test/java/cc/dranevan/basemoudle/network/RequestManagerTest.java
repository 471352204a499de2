/*
 * Exercises RequestManager end to end against the stub server. Each test builds a call from
 * ApiClient and hands it, together with a recording Result subscriber, to RequestManager.request.
 * It then waits until one of the subscriber's three callbacks fires. The tests pin down which
 * callback each kind of answer reaches: decoded data goes to onSuccess, a refusal's text to
 * onMessage, and code 10409 to onFailure. An expired token goes to onMessage and also to the
 * application's logout receiver. The last test holds two refusals on the main queue at once, to
 * show that each keeps its own message and code.
 */
package cc.dranevan.basemoudle.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.modle.InitData;
import cc.dranevan.modle.UserInfo;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import rx.Observable;
import rx.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    @Rule public StubServerRule stub = new StubServerRule();

    /** What a screen's subscriber got. */
    static class Result<T> extends ResultSubscriber<T> {
        T data;
        String message;
        Throwable failure;

        @Override protected void onSuccess(T data) {
            this.data = data;
        }

        @Override protected void onMessage(String message) {
            this.message = message;
        }

        @Override protected void onFailure(Throwable e) {
            failure = e;
        }

        boolean done() {
            return data != null || message != null || failure != null;
        }
    }

    /**
     * The lifecycle subject passed here is new and never emits, and ActivityState.DESTROY, the
     * empty string and both false flags are fixed for every test. Only the call and the subscriber
     * vary.
     */
    private <T> Result<T> request(Observable<BaseResponse<T>> call) {
        Result<T> result = new Result<>();
        RequestManager.getInstance().request(call, result, "", ActivityState.DESTROY,
                PublishSubject.<ActivityState>create(), false, false);
        stub.waitFor(result::done);
        return result;
    }

    @Test
    public void answerDecodesIntoItsModel() {
        Result<UserInfo> login = request(ApiClient.getInstance().getLoginApi()
                .login("8", StubServerRule.PASSWORD, StubServerRule.PHONE));

        // The decoded token must equal the one the stub stored for the seeded phone, which shows
        // the login answer was mapped into UserInfo field by field.
        assertEquals(stub.state().accountsByPhone.get(StubServerRule.PHONE).token, login.data.getToken());
        assertEquals("1", login.data.getHave_child());
        assertEquals("0", login.data.getIs_review());
    }

    @Test
    public void refusalReachesTheSubscribersMessage() {
        Result<UserInfo> login = request(ApiClient.getInstance().getLoginApi()
                .login("8", "wrong-password", StubServerRule.PHONE));

        assertEquals("账号或密码错误", login.message);
    }

    @Test
    public void expiredLoginReachesTheAppsErrorReceiverWhichLogsOut() {
        // No login happens here. A token the server never issued is what produces the
        // expired-login answer.
        UserPrefs.getInstance().setToken("a-token-the-server-never-gave");

        Result<?> result = request(ApiClient.getInstance().getMineApi().changeName("新名字"));

        // One refusal must reach two places: the subscriber's onMessage, and the application's
        // error receiver that StubServerRule registered. The receiver shows the toast, clears the
        // token and starts LoginActivity.
        assertEquals("登录已失效，请重新登录", result.message);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserPrefs.getInstance().getToken());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theLoggedInTokenReachesTheServerWithEachRequest() {
        // Three request shapes must each carry the stored token: form fields, a multipart upload
        // and no body. The stub's stored name and avatar show the first two were applied to this
        // account, and login_status 1 shows the bodiless init call was recognised as logged in.
        StubState.Account account = stub.login();

        // a form body
        assertNotNull(request(ApiClient.getInstance().getMineApi().changeName("赵家长")).data);
        assertEquals("赵家长", account.name);
        // a multipart upload
        Map<String, RequestBody> parts = new HashMap<>();
        // The quotes in the key are laid out so that, when placed inside name="...", the header
        // reads name="file"; filename="avatar.png".
        parts.put("file\"; filename=\"avatar.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}));
        assertNotNull(request(ApiClient.getInstance().getMineApi().uploadAvatar(parts)).data);
        assertTrue(account.avatar, account.avatar.startsWith("http://127.0.0.1:"));
        // no body
        InitData init = request(ApiClient.getInstance().getCommonApi().fetchInit()).data;
        assertEquals(1, init.getLogin_status());
    }

    @Test
    public void onlyTheCode10409GoesToOnFailure() {
        // Every name change now fails with code 10409, so the outcome below can be compared with
        // an ordinary refusal in the same session.
        stub.server.route("user/edit_user_name", req -> {
            throw new cc.dranevan.stub.StubServer.ApiError(10409, "今天的作业已提交");
        });
        stub.login();
        assertNotNull(request(ApiClient.getInstance().getMineApi().changeName("赵家长")).failure);

        // Swapping in an unknown token makes the next refusal an expired login. It must still
        // reach onMessage, so only 10409 is routed to onFailure.
        UserPrefs.getInstance().setToken("a-token-the-server-never-gave");
        Result<?> expired = request(ApiClient.getInstance().getMineApi().checkPassword("123456", "8"));

        assertEquals("登录已失效，请重新登录", expired.message);
    }

    /** Waits, without running the main looper, until n messages wait on it. */
    private static void awaitQueued(int n) throws InterruptedException {
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        long end = System.currentTimeMillis() + 10000;
        while (queue.internalGetSize() < n) {
            assertTrue("fewer than " + n + " messages within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void twoRefusalsAnsweredTogetherKeepTheirOwnMessageAndCode() throws Exception {
        stub.server.route("user/edit_user_name", req -> {
            throw new cc.dranevan.stub.StubServer.ApiError(10409, "今天的作业已提交");
        });
        stub.login();
        Result<Object> submit = new Result<>();
        Result<UserInfo> login = new Result<>();
        // Both calls are started before the looper runs, so neither subscriber can hear anything
        // until the idle below.
        RequestManager.getInstance().request(ApiClient.getInstance().getMineApi().changeName("赵家长"), submit,
                "", ActivityState.DESTROY, PublishSubject.<ActivityState>create(), false, false);
        RequestManager.getInstance().request(ApiClient.getInstance().getLoginApi().login("8", "wrong-password",
                StubServerRule.PHONE), login, "", ActivityState.DESTROY, PublishSubject.<ActivityState>create(), false, false);
        // Both requests go out (after each empty disk cache), and both refusals wait for the
        // main thread at once.
        awaitQueued(2);
        // The first pair of queued messages is delivered here. The second wait holds until two
        // more are queued, and waitFor then runs both refusals in the same pass of the looper.
        shadowOf(Looper.getMainLooper()).idle();
        awaitQueued(2);
        stub.waitFor(() -> submit.done() && login.done());

        // Crossed-over state between the two answers would show up as swapped texts: the 10409
        // text on login, or the wrong-password text on submit.
        assertNotNull(submit.failure);
        assertEquals("今天的作业已提交", submit.failure.getMessage());
        assertEquals("账号或密码错误", login.message);
    }
}
