package com.calvenex.isommelier.profile;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calvenex.isommelier.AppHost;
import com.calvenex.isommelier.R;
import com.calvenex.isommelier.bean.DecantRecordInfo;
import com.calvenex.isommelier.common.App;
import com.calvenex.isommelier.db.DbHelper;
import com.calvenex.isommelier.db.DecantRecordService;
import com.calvenex.isommelier.ui.MainTabActivity;
import com.calvenex.isommelier.ui.activity.ActivityWebSite;
import com.calvenex.isommelier.ui.activity.profile.ChangePassword;
import com.calvenex.isommelier.ui.activity.profile.ChangePasswordByCode;
import com.calvenex.isommelier.ui.activity.profile.ForgetPassword;
import com.calvenex.isommelier.ui.activity.profile.Login;
import com.calvenex.isommelier.ui.activity.profile.MyProfile;
import com.calvenex.isommelier.ui.activity.profile.Register;
import com.calvenex.isommelier.ui.activity.profile.ShowHeadImageActivity;
import com.calvenex.isommelier.ui.fragment.tab.Profile;
import com.calvenex.isommelier.view.SingleChooseMenuDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3 of the Profile tab: register, log in and out, forgotten and changed password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/**
	 * Started once for the class, so cloud state such as registered accounts is shared by all four
	 * tests.
	 */
	@BeforeClass
	public static void standIns() throws Exception {
		AppHost.startStandIns();
	}

	@Test
	public void registerLogsTheNewUserIn() throws Exception {
		MainTabActivity main = Steps.start();
		// With nobody logged in, the profile picture leads to the Login screen.
		Steps.tap(Steps.profileTab(main).getView().findViewById(R.id.iv_icon));
		Login login = Steps.next(main, Login.class);
		assertEquals("Sign up", Steps.text(login, R.id.tv_sign_up));
		Steps.tap(login.findViewById(R.id.tv_sign_up));
		Register register = Steps.next(login, Register.class);
		assertEquals("Sign up", Steps.text(register, R.id.btn_sign));
		String email = Steps.newEmail("ada");
		fill(register, "Ada", "Lovelace", email, "secret12", "secret12");
		Steps.tap(register.findViewById(R.id.tv_user_type));
		SingleChooseMenuDialog menu = (SingleChooseMenuDialog) ShadowDialog.getLatestDialog();
		// Position 1 of the chooser's list is the entry shown as "Sommelier"; the account stored
		// after sign-up reports it as user type "4".
		Steps.find(menu.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
		assertEquals("Sommelier", Steps.text(register, R.id.tv_user_type));

		Steps.tap(register.findViewById(R.id.ll_trems));
		ActivityWebSite terms = Steps.next(register, ActivityWebSite.class);
		assertEquals("file:///android_asset/html/sign_up_agreement_en.htm",
				shadowOf((WebView) terms.findViewById(R.id.wv_web_site)).getLastLoadedUrl());
		// Opening the asset throws if the page the web view was told to load is not bundled, so
		// this proves the URL points at a real file.
		terms.getAssets().open("html/sign_up_agreement_en.htm").close();
		terms.finish();
		((CheckBox) register.findViewById(R.id.iv_terms_cb)).setChecked(true);

		Steps.tap(register.findViewById(R.id.btn_sign));
		// The other tests pass the alert that was showing before the tap, so that an older alert
		// is not taken for the answer; here no earlier alert is expected, so null is passed.
		Steps.confirm(Steps.waitForAlert(null));
		// A successful sign-up finishes the Login screen beneath Register as well and opens a new
		// main tab.
		assertTrue(login.isFinishing());
		MainTabActivity again = Steps.next(register, MainTabActivity.class);
		assertEquals(email, App.getInstance().getUser_2().getData().getUsername());
		assertEquals("4", App.getInstance().getUser_2().getData().getUser_type());
		Profile profile = Steps.profileTab(again);
		assertEquals("Ada Lovelace", Steps.text(profile.getView(), R.id.tv_user_name));
		assertEquals("Sommelier", Steps.text(profile.getView(), R.id.tv_user_type_name));
		AppHost.screen(again, "profile-registered");
	}

	@Test
	public void loginSendsPendingRecordsThenLogout() throws Exception {
		String email = Steps.newEmail("bob");
		Steps.signUp(email, "bobpass1", "Bob", "Baker", "3");
		// a decant made while nobody was logged in (sent without a user) and one not sent yet
		Steps.freshDatabase();
		DecantRecordInfo anonymous = record("7001", "Château Lavergne Grand Vin", "2018", "120");
		new DecantRecordService(App.getInstance()).save(anonymous);
		// Saving through the service uploads the record at once, with no user id since nobody is
		// logged in; isUpdate turns to "true" when it is sent.
		AppHost.waitFor(() -> Steps.records("isUpdate=?", "true") == 1, 5000);
		// Raw SQL skips the service's upload, so this row stays unsent with isUpdate "false"; its
		// empty wine_year_id makes it a custom decant.
		DbHelper.getInstance(App.getInstance()).getWritableDatabase().execSQL("insert into TB_DECANT_RECORD_iF(wine_year_id,wname,wyear,wtime,isUpdate,decant_time) values(?,?,?,?,?,?)",
				new Object[]{"", "Table red", "2020", "45", "false", "1700000000"});

		MainTabActivity main = Steps.start();
		Profile profile = Steps.profileTab(main);
		Steps.logIn(main, profile, email, "bobpass1");
		String id = App.getInstance().getUser_2().getData().getUser_id();
		// After login both rows must be marked sent and carry the user's id: the anonymous one
		// sent again for the user and the never-sent one uploaded.
		AppHost.waitFor(() -> Steps.records("isUpdate=? and user_id=?", "true", id) == 2, 8000);
		assertEquals(2, Steps.records("isUpdate=? and user_id=?", "true", id));
		String token = App.getInstance().getUser_2().getData().getToken();
		// The record with a vintage id is listed by the cloud under winecloud, the one without
		// under custom.
		assertTrue(Steps.post("decantHistory?type=winecloud", "user_id", id, "token", token).contains("Château Lavergne Grand Vin"));
		assertTrue(Steps.post("decantHistory?type=custom", "user_id", id, "token", token).contains("Table red"));

		Steps.comeBack(main);
		assertEquals("Bob Baker", Steps.text(profile.getView(), R.id.tv_user_name));
		AppHost.screen(main, "profile-logged-in");
		Steps.tap(profile.getView().findViewById(R.id.btn_log_out));
		// The first confirm answers the log-out question; the second waits for and dismisses the
		// alert that follows.
		Steps.confirm(Steps.latestAlert());
		Steps.confirm(Steps.waitForAlert(null));
		assertNull(App.getInstance().getUser_2());
		assertEquals(main.getString(R.string.click_sign_in), Steps.text(profile.getView(), R.id.tv_user_name));
		assertFalse(profile.getView().findViewById(R.id.btn_log_out).isShown());

		// remember me: the login screen offers the account and password again
		Steps.tap(profile.getView().findViewById(R.id.iv_icon));
		// After logout the Login screen opens prefilled with the last account's email and
		// password.
		Login login = Steps.next(main, Login.class);
		assertEquals(email, Steps.text(login, R.id.et_name));
		assertEquals("bobpass1", Steps.text(login, R.id.et_passwd));
	}

	@Test
	public void forgottenPasswordThenChangedPassword() throws Exception {
		String email = Steps.newEmail("cy");
		Steps.signUp(email, "cypass11", "Cy", "Cooper", "3");
		MainTabActivity main = Steps.start();
		Profile profile = Steps.profileTab(main);
		Steps.tap(profile.getView().findViewById(R.id.iv_icon));
		Login login = Steps.next(main, Login.class);
		Steps.tap(login.findViewById(R.id.tv_forget));
		ForgetPassword forget = Steps.next(login, ForgetPassword.class);
		Steps.type(forget, R.id.et_name, email);
		// The tap runs inside resetCode, so the mailed code is read from output printed while the
		// request is handled.
		String code = resetCode(email, () -> Steps.tap(forget.findViewById(R.id.btn_ok)));
		Steps.confirm(Steps.waitForAlert(null));
		ChangePasswordByCode byCode = Steps.next(forget, ChangePasswordByCode.class);
		Steps.type(byCode, R.id.et_verification_code, code);
		Steps.type(byCode, R.id.et_new_password, "cynew222");
		Steps.type(byCode, R.id.et_confirm_password, "cynew222");
		Steps.tap(byCode.findViewById(R.id.btn_change));
		Steps.confirm(Steps.waitForAlert(null));
		// Both Login screens left on the stack are closed before logging in again through the
		// profile tab.
		login.finish();
		Steps.next(byCode, Login.class).finish();

		Steps.logIn(main, profile, email, "cynew222");
		Steps.comeBack(main);
		Steps.tap(profile.getView().findViewById(R.id.layout_my_profile));
		MyProfile myProfile = Steps.next(main, MyProfile.class);
		Steps.tap(myProfile.findViewById(R.id.layout_change_password));
		ChangePassword change = Steps.next(myProfile, ChangePassword.class);
		Steps.type(change, R.id.et_old_password, "cynew222");
		Steps.type(change, R.id.et_new_password, "cythird3");
		Steps.type(change, R.id.et_confirm_password, "cythird3");
		Steps.tap(change.findViewById(R.id.tv_Done));
		Steps.confirm(Steps.waitForAlert(null));
		// A successful change logs the user out and leads to Login.
		assertNull(App.getInstance().getUser_2());
		Steps.next(change, Login.class);
		// A reply containing the quoted status "200" marks a successful login; only the new
		// password must get it.
		assertTrue(Steps.post("login", "username", email, "password", "cythird3").contains("\"200\""));
		assertFalse(Steps.post("login", "username", email, "password", "cynew222").contains("\"200\""));
	}

	@Test
	public void wrongOrMismatchedPasswordsAreRefused() throws Exception {
		String email = Steps.newEmail("di");
		Steps.signUp(email, "dipass11", "Di", "Diaz", "3");
		MainTabActivity main = Steps.start();
		Profile profile = Steps.profileTab(main);
		Steps.tap(profile.getView().findViewById(R.id.iv_icon));
		Login login = Steps.next(main, Login.class);
		Steps.type(login, R.id.et_name, email);
		Steps.type(login, R.id.et_passwd, "wrongpw1");
		Steps.tap(login.findViewById(R.id.btn_login));
		// A wrong password leaves the user logged out.
		assertEquals("Wrong email or password", Steps.waitForAlert(null).getContentText());
		assertNull(App.getInstance().getUser_2());

		Steps.tap(login.findViewById(R.id.tv_sign_up));
		Register register = Steps.next(login, Register.class);
		((CheckBox) register.findViewById(R.id.iv_terms_cb)).setChecked(true);
		// The confirmation differs by one character from the password, and the email is new, so
		// the mismatch is the only fault.
		fill(register, "Di", "Diaz", Steps.newEmail("di2"), "dipass11", "dipass12");
		SweetAlertDialog before = Steps.latestAlert();
		Steps.tap(register.findViewById(R.id.btn_sign));
		assertEquals(register.getString(R.string.the_two_passwords_differs), Steps.waitForAlert(before).getContentText());
		// Passwords now match but the email belongs to the account registered above.
		fill(register, "Di", "Diaz", email, "dipass11", "dipass11");
		before = Steps.latestAlert();
		Steps.tap(register.findViewById(R.id.btn_sign));
		assertEquals("This email address is already registered", Steps.waitForAlert(before).getContentText());

		// logged in, the old password must be right and the new one typed twice alike
		login.finish();
		register.finish();
		Steps.logIn(main, profile, email, "dipass11");
		Steps.comeBack(main);
		Steps.tap(profile.getView().findViewById(R.id.layout_my_profile));
		MyProfile myProfile = Steps.next(main, MyProfile.class);
		Steps.tap(myProfile.findViewById(R.id.layout_change_password));
		ChangePassword change = Steps.next(myProfile, ChangePassword.class);
		Steps.type(change, R.id.et_old_password, "dipass11");
		Steps.type(change, R.id.et_new_password, "dinew222");
		Steps.type(change, R.id.et_confirm_password, "dinew333");
		before = Steps.latestAlert();
		Steps.tap(change.findViewById(R.id.tv_Done));
		assertEquals(change.getString(R.string.the_two_passwords_differs), Steps.waitForAlert(before).getContentText());
		// The new password and its confirmation now agree, so only the wrong current password can
		// cause the refusal.
		Steps.type(change, R.id.et_old_password, "notmine1");
		Steps.type(change, R.id.et_confirm_password, "dinew222");
		before = Steps.latestAlert();
		Steps.tap(change.findViewById(R.id.tv_Done));
		assertEquals("The current password is wrong", Steps.waitForAlert(before).getContentText());
		// After both refusals the session is still that of the same user.
		assertEquals(email, App.getInstance().getUser_2().getData().getUsername());
	}

	/**
	 * Types the five sign-up fields; a field's earlier text is overwritten, so a form can be
	 * filled again after a refusal.
	 */
	private static void fill(Register r, String first, String last, String email, String pw, String confirm) {
		Steps.type(r, R.id.et_first_name, first);
		Steps.type(r, R.id.et_last_name, last);
		Steps.type(r, R.id.et_email, email);
		Steps.type(r, R.id.et_passwd, pw);
		Steps.type(r, R.id.et_Confirm, confirm);
	}

	/**
	 * No user id is set and isUpdate is "false", so the record counts as an unsent decant by
	 * nobody; decant_time is the current time in whole seconds.
	 */
	private static DecantRecordInfo record(String vintageId, String name, String year, String minutes) {
		DecantRecordInfo info = new DecantRecordInfo();
		info.setWine_year_id(vintageId);
		info.setWname(name);
		info.setWyear(year);
		info.setWtime(minutes);
		info.setIsUpdate("false");
		info.setDecant_time(String.valueOf(System.currentTimeMillis() / 1000));
		return info;
	}

	/** The code the cloud mails to the user while the action runs (the stand-in prints it). */
	private static String resetCode(String email, Runnable action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		System.setOut(new PrintStream(mail, true));
		// The email is quoted so characters such as dots match literally; the code is the run of
		// digits after the colon.
		Pattern p = Pattern.compile("password reset code for " + Pattern.quote(email) + ": (\\d+)");
		try {
			action.run();
			AppHost.waitFor(() -> p.matcher(mail.toString()).find(), 5000);
		} finally {
			// The real stream is restored even if the action throws or the wait ends early.
			System.setOut(out);
		}
		Matcher m = p.matcher(mail.toString());
		// The match is repeated after the wait, so if the wait gave up without a code the test
		// fails with this message.
		assertTrue("no code mailed", m.find());
		return m.group(1);
	}
}
