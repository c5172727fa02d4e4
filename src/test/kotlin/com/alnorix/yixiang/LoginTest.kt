/*
 * Runs the login, registration, phone binding and password reset screens under Robolectric against
 * the shared test server, then checks what each screen stores, shows and starts. Screens are built
 * through launch, which keeps their controllers so tearDown can destroy them. The WeChat outcome
 * is set through Platform's static fields before the WeChat button is tapped. Accounts use fresh
 * random phone numbers, so registrations made by different tests do not collide on the shared
 * server. Validation tests count server requests before and after to prove that a refused form
 * sends nothing, and session checks read uid, skey and invitecode back from Hawk.
 */
package com.alnorix.yixiang

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.sharesdk.framework.Platform
import com.alnorix.yixiang.TestSupport.idleUntil
import com.alnorix.yixiang.ui.activity.BindingPhoneActivity
import com.alnorix.yixiang.ui.activity.ForgetErrorConsumer
import com.alnorix.yixiang.ui.activity.ForgetPasswordActivity
import com.alnorix.yixiang.ui.activity.WechatLoginErrorConsumer
import com.alnorix.yixiang.ui.activity.InviteCodeActivity
import com.alnorix.yixiang.ui.activity.LoginActivity
import com.alnorix.yixiang.ui.activity.LoginAndBindingActivity
import com.alnorix.yixiang.ui.activity.LoginErrorConsumer
import com.alnorix.yixiang.ui.activity.ThrowableLogConsumer
import com.alnorix.yixiang.ui.activity.ThrowableMessageLogger
import com.alnorix.yixiang.ui.activity.BindingPhoneErrorLogger
import com.orhanobut.hawk.Hawk
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.random.Random

/** Issue 8: WeChat and phone login, registration by invite code, phone binding and password reset. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server get() = TestSupport.server

    @Before
    fun setUp() {
        // Called only to reach the server before each test; clearing Hawk removes any session a
        // previous test stored.
        server.url()
        Hawk.deleteAll()
    }

    /** Activities end with the test, so none stays registered with EventBus for the next one. */
    @After
    fun tearDown() {
        // Platform's result and user data are static, so they are cleared to keep one test's
        // WeChat answer from reaching the next.
        Platform.testResult = null
        Platform.testUserData = null
        // The lifecycle is run to the end in order, pause then stop then destroy, for every
        // activity this test launched.
        controllers.forEach { it.pause().stop().destroy() }
        // The static home fragment is cleared as well, so the next MainActivity does not inherit
        // it.
        MainActivity.mHomeFragment = null
    }

    /**
     * Filled by launch; every controller in it is torn down in tearDown.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    /**
     * "139" plus an eight-digit number from 10000000 to 99999998, giving an 11-digit number such
     * as 13912345678; a fresh one per test keeps registrations apart.
     */
    private fun newPhone() = "139" + Random.nextInt(10_000_000, 99_999_999)

    private fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()

    private fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling the main looper runs what the click posted before the caller checks toasts or
        // started activities.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Fails the test if idleUntil gives up before done holds.
     */
    private fun wait(done: () -> Boolean) = assertTrue(idleUntil(done = done))

    /** The next start of [cls] (the queue of started activities is the whole app's). */
    private fun started(from: Activity, cls: Class<*>): Intent {
        var intent: Intent? = null
        // Each poll takes the next queued start and drops starts of other classes, so a caller can
        // find each start only once.
        wait { intent = shadowOf(from).nextStartedActivity; intent?.component?.className == cls.name }
        // Non-null here, because wait returned only after the match.
        return intent!!
    }

    private fun register(phone: String, openId: String? = null) {
        TestSupport.register(phone, openId)
        // Checks that the server really holds the account before the test relies on it.
        assertNotNull(server.account(phone))
    }

    /** Taps the WeChat button with the share stand-in answering as a WeChat user of [openId]. */
    private fun wechatLogin(openId: String): LoginActivity {
        Platform.testResult = Platform.Result.COMPLETE
        // The union id is the open id with a "u-" prefix and the nickname is "nick"; the binding
        // tests expect both to be passed on.
        Platform.testUserData = JSONObject().put("openid", openId).put("unionid", "u-$openId")
            .put("nickname", "nick").put("gender", "0").put("icon", "http://img/a.png").toString()
        // Tapping the button runs the WeChat authorisation, which is answered by the values set
        // above.
        return launch(LoginActivity::class.java).apply { click(R.id.wechat_btn) }
    }

    /** Types [phone], has the code sent, types it, agrees and taps login. */
    private fun phoneLogin(phone: String, intent: Intent? = null): LoginAndBindingActivity {
        val login = launch(LoginAndBindingActivity::class.java, intent)
        login.type(R.id.phone_et, phone)
        login.click(R.id.send_code_tv)
        // A disabled send button means the countdown began, which follows a successful send, so
        // the code is read only after that.
        wait { !login.findViewById<View>(R.id.send_code_tv).isEnabled }
        // The code is read from the server's record for this phone under type "1" and typed in.
        login.type(R.id.sms_code_et, server.lastCode(phone, "1"))
        // The agreement box is ticked, since login is refused without it.
        login.findViewById<CheckBox>(R.id.agreeRB).isChecked = true
        login.click(R.id.login_btn)
        return login
    }

    private fun inviteCode(intent: Intent, code: String): InviteCodeActivity =
        launch(InviteCodeActivity::class.java, intent).apply {
            // On this screen the invite code goes into the field with id phone_et.
            type(R.id.phone_et, code)
            click(R.id.login_btn)
        }

    @Test
    fun wechatLoginOfBoundAccountStoresSessionAndCloses() {
        val phone = newPhone()
        // Registers the account with this open id, so the WeChat login finds it bound.
        register(phone, "t8-known-$phone")
        val login = wechatLogin("t8-known-$phone")
        // A bound account ends the login screen, after which Hawk holds the server's uid, a skey
        // and the invite code.
        wait { login.isFinishing }
        assertEquals(server.account(phone)!!.getString("uid"), Hawk.get<String>("uid"))
        assertNotNull(Hawk.get<String>("skey"))
        assertEquals(server.account(phone)!!.getString("invitecode"), Hawk.get<String>("invitecode"))
    }

    @Test
    fun wechatLoginOfUnknownOpenIdOpensPhoneBinding() {
        val login = wechatLogin("t8-unknown")
        // An unknown open id leads to the phone binding screen, with the WeChat ids and nickname
        // as extras.
        val bind = started(login, LoginAndBindingActivity::class.java)
        assertTrue(bind.getBooleanExtra(LoginAndBindingActivity.EXTRA_IS_BINDING_CODE, false))
        assertEquals("t8-unknown", bind.getStringExtra(LoginAndBindingActivity.EXTRA_IS_OPENID_CODE))
        assertEquals("u-t8-unknown", bind.getStringExtra(LoginAndBindingActivity.EXTRA_IS_UNIONID_CODE))
        assertEquals("nick", bind.getStringExtra(LoginAndBindingActivity.EXTRA_IS_WXACCOUNT_CODE))
        // Replaying that intent shows the binding title instead of the login one.
        assertEquals("手机绑定", launch(LoginAndBindingActivity::class.java, bind).text(R.id.login_label))
    }

    @Test
    fun phoneLoginRefusesEmptyOrMalformedNumberAndEmptyCode() {
        // The request count is taken first; the last assertion proves that none of the refused
        // taps reached the server.
        val sent = server.requests().size
        val login = launch(LoginAndBindingActivity::class.java)
        login.click(R.id.send_code_tv)
        assertEquals("手机号码不能为空!", toast())
        // Ten digits beginning with 2 are rejected as malformed.
        login.type(R.id.phone_et, "2380000000")
        login.click(R.id.send_code_tv)
        assertEquals("手机号码格式不正确!", toast())
        login.type(R.id.phone_et, "13800000001")
        // The button is disabled while no code is typed, yet the click below still yields the
        // empty-code toast.
        assertFalse(login.findViewById<View>(R.id.login_btn).isEnabled)
        login.click(R.id.login_btn)
        assertEquals("验证码不能为空!", toast())
        assertEquals(sent, server.requests().size)
    }

    @Test
    fun phoneLoginAsksForTheAgreement() {
        val login = launch(LoginAndBindingActivity::class.java)
        login.type(R.id.phone_et, "13800000001")
        login.type(R.id.sms_code_et, "123456")
        // Filling both phone and code enables login; only the unticked agreement stops it.
        assertTrue(login.findViewById<View>(R.id.login_btn).isEnabled)
        login.click(R.id.login_btn)
        assertEquals("请阅读并同意用户协议", toast())
    }

    @Test
    fun sendCodeSendsItAndCountsDown() {
        val phone = newPhone()
        val login = launch(LoginAndBindingActivity::class.java)
        login.type(R.id.phone_et, phone)
        login.click(R.id.send_code_tv)
        // Once the send succeeds, the button text switches to a waiting countdown.
        wait { login.text(R.id.send_code_tv).startsWith("等待(") }
        assertNotNull(server.lastCode(phone, "1"))
        assertFalse(login.findViewById<View>(R.id.send_code_tv).isEnabled)
        // Advancing the main looper by 61 seconds runs the countdown out, after which the button
        // reads retry and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("重新获取", login.text(R.id.send_code_tv))
        assertTrue(login.findViewById<View>(R.id.send_code_tv).isEnabled)
    }

    @Test
    fun unregisteredPhoneOpensInviteCodeScreen() {
        val phone = newPhone()
        val login = phoneLogin(phone)
        // An unregistered number leads to the invite code screen, carrying the phone and the code
        // that was sent.
        val invite = started(login, InviteCodeActivity::class.java)
        assertEquals(phone, invite.getStringExtra(LoginAndBindingActivity.EXTRA_MESSAGE_PHONE))
        assertEquals(server.lastCode(phone, "1"), invite.getStringExtra(LoginAndBindingActivity.EXTRA_MESSAGE_CODE))
    }

    @Test
    fun registeredPhoneStoresUidSkeyAndInvitecode() {
        // 13800000001 is an account the server already holds, with uid 10001 and invite code
        // YX8888, as asserted below.
        val login = phoneLogin("13800000001")
        wait { login.isFinishing }
        assertEquals("10001", Hawk.get<String>("uid"))
        assertNotNull(Hawk.get<String>("skey"))
        assertEquals("YX8888", Hawk.get<String>("invitecode"))
    }

    @Test
    fun inviteCodeRegistersTheAccount() {
        val phone = newPhone()
        // Registering with invite code YX6666 makes the new account's inviter 10002, per the
        // assertion below.
        inviteCode(started(phoneLogin(phone), InviteCodeActivity::class.java), "YX6666")
        wait { Hawk.get<String>("uid") != null }
        val account = server.account(phone)!!
        assertEquals("10002", account.getString("inviter"))
        assertEquals(account.getString("uid"), Hawk.get<String>("uid"))
        assertEquals(account.getString("invitecode"), Hawk.get<String>("invitecode"))
        // A dialog is left showing after registration.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun inviteCodeWhenBindingRegistersWithTheWechatIds() {
        val phone = newPhone()
        // The binding intent from an unknown WeChat login is passed into the phone login, so the
        // registration carries the WeChat ids.
        val bind = started(wechatLogin("t8-new-$phone"), LoginAndBindingActivity::class.java)
        val invite = inviteCode(started(phoneLogin(phone, bind), InviteCodeActivity::class.java), "YX8888")
        // Here, the invite screen finishing marks the end of registration.
        wait { invite.isFinishing }
        val account = server.account(phone)!!
        assertEquals("t8-new-$phone", account.getString("openId"))
        assertEquals("u-t8-new-$phone", account.getString("unionId"))
        assertEquals("nick", account.getString("wxAccount"))
        assertEquals(account.getString("uid"), Hawk.get<String>("uid"))
    }

    @Test
    fun inviteCodeWithoutPhoneOrCodeSendsNothing() {
        val sent = server.requests().size
        // The intent has no phone or code extras, so the tap is refused without a request and the
        // screen stays open.
        val invite = inviteCode(Intent(RuntimeEnvironment.getApplication(), InviteCodeActivity::class.java), "YX8888")
        assertFalse(invite.isFinishing)
        assertEquals(sent, server.requests().size)
    }

    /** Each screen's error consumer logs an error that carries no message rather than throwing it. */
    @Test
    fun errorsWithoutAMessageAreLoggedNotThrown() {
        val login = launch(LoginAndBindingActivity::class.java)
        val reset = launch(ForgetPasswordActivity::class.java)
        // Each consumer gets an IOException whose message is null; the test passes only if no
        // accept call throws.
        listOf(ThrowableLogConsumer.instance, ThrowableMessageLogger, BindingPhoneErrorLogger, WechatLoginErrorConsumer.instance,
            ForgetErrorConsumer(reset), LoginErrorConsumer(login), com.alnorix.yixiang.jsbridge.ErrorLogConsumer,
            com.alnorix.yixiang.base.ErrorLogConsumer, com.alnorix.yixiang.base.TaobaoCallbackErrorConsumer,
            com.alnorix.yixiang.base.UserInfoErrorConsumer, com.alnorix.yixiang.base.LoginErrorConsumer,
            com.alnorix.yixiang.base.RelationErrorConsumer).forEach { it.accept(java.io.IOException()) }
    }

    /** The app never starts BindingPhoneActivity: launched here, over the main screen, with the extras it reads. */
    @Test
    fun bindingSendsTheBindCodeAndBinds() {
        val phone = newPhone()
        register(phone)
        MainActivity.mHomeFragment = null
        // The main screen is launched first, so the binding screen sits over it.
        launch(MainActivity::class.java)
        // The extras give the login type, token and open id, which binding later stores on the
        // account.
        val intent = Intent(RuntimeEnvironment.getApplication(), BindingPhoneActivity::class.java)
            .putExtra(LoginActivity.EXTRA_MESSAGE_TYPE, "wechat").putExtra(LoginActivity.EXTRA_MESSAGE_TOKEN, "tok")
            .putExtra(LoginActivity.EXTRA_MESSAGE_OPENID, "t8-bind-$phone")
        val bind = launch(BindingPhoneActivity::class.java, intent)
        bind.type(R.id.phoneNumberEditT, phone)
        bind.click(R.id.sendVerificationBtn)
        // Both the recorded bind code and the countdown text are awaited before a code is typed.
        wait { server.lastCode(phone, "bind") != null && bind.text(R.id.sendVerificationBtn).startsWith("等待(") }
        // A wrong code comes first: the screen toasts the error and hides its progress spinner.
        bind.type(R.id.verificationCodeEdit, "000000")
        bind.click(R.id.commitBtn)
        wait { toast() == "验证码错误或已过期" }
        assertEquals(View.GONE, bind.findViewById<View>(R.id.spinKitView).visibility)
        bind.type(R.id.verificationCodeEdit, server.lastCode(phone, "bind"))
        bind.click(R.id.commitBtn)
        // The right code starts MainActivity with switchData set to "index", and the account keeps
        // the open id and token.
        assertEquals("index", started(bind, MainActivity::class.java).getStringExtra("switchData"))
        assertEquals("t8-bind-$phone", server.account(phone)!!.getString("openId"))
        assertEquals("tok", server.account(phone)!!.getString("accessToken"))
    }

    /** The app never starts ForgetPasswordActivity: launched here directly (it reads no extras). */
    @Test
    fun passwordResetSendsACodeAndResetsWithIt() {
        val phone = newPhone()
        register(phone)
        val reset = launch(ForgetPasswordActivity::class.java)
        reset.type(R.id.phoneNumberEditT, phone)
        reset.click(R.id.sendVerificationBtn)
        // Reset uses code type "1", the same type as login.
        wait { server.lastCode(phone, "1") != null && reset.text(R.id.sendVerificationBtn).startsWith("等待(") }
        reset.type(R.id.verificationCodeEdit, server.lastCode(phone, "1"))
        reset.type(R.id.loginPasswordEdit, "secret1")
        reset.type(R.id.confirmPasswordEditT, "secret1")
        // Matching passwords with a valid code finish the screen with a success toast, and the
        // account gets a password.
        reset.click(R.id.commitBtn)
        wait { reset.isFinishing }
        assertEquals("密码重置成功", toast())
        assertNotNull(server.account(phone)!!.getString("password"))
    }

    @Test
    fun passwordResetRefusesEmptyFields() {
        // An empty phone and then an empty code are refused locally, so the request count must not
        // change.
        val sent = server.requests().size
        val reset = launch(ForgetPasswordActivity::class.java)
        reset.click(R.id.sendVerificationBtn)
        assertEquals("手机号码不能为空", toast())
        reset.click(R.id.commitBtn)
        assertEquals("手机号码不能为空", toast())
        reset.type(R.id.phoneNumberEditT, "13800000002")
        reset.click(R.id.commitBtn)
        assertEquals("验证码不能为空", toast())
        assertEquals(sent, server.requests().size)
        // A seven-digit number is refused with a toast that may come later, hence the wait, and
        // the countdown must not start.
        reset.type(R.id.phoneNumberEditT, "1380000")
        reset.click(R.id.sendVerificationBtn)
        wait { toast() == "手机号格式不正确" }
        assertTrue("no countdown after a refused send", reset.findViewById<View>(R.id.sendVerificationBtn).isEnabled)
    }
}
