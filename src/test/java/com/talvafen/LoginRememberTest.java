/*
 * Robolectric tests of Login when a login was saved with login_save "1". A saved name with an
 * empty saved password appears only as the name field's hint. Submitting with that field empty
 * still logs in as the hinted name and stores the typed password. A fully saved login fills both
 * fields, and unchecking the remember box before submitting clears the saved name and password and
 * sets login_save to "0". Results are read back through ConfigService.
 */
package com.talvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import khk.tools.ConfigService;

/** Login's saved-login branches (LoginTest covers typing a login in). */
@RunWith(RobolectricTestRunner.class)
public class LoginRememberTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Test
	public void savedNameIsTheHintAndLogsInWithTheNameFieldEmpty() {
		Ui.save(RuntimeEnvironment.getApplication(), "user_name", "home1", "user_pass", "", "login_save", "1");
		Login login = Robolectric.setupActivity(Login.class);
		EditText name = (EditText) login.findViewById(R.id.login_user_edit);
		assertEquals("home1", name.getHint().toString());
		// The name field itself stays empty; the successful submit below and the stored "home1"
		// show the hint's value is what gets used.
		assertEquals("", name.getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.cb_loginSave)).isChecked());
		((EditText) login.findViewById(R.id.login_pass_edit)).setText("111111");
		login.findViewById(R.id.login_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("home1", new ConfigService(login).get("user_name"));
		assertEquals("111111", new ConfigService(login).get("user_pass"));
	}

	@Test
	public void uncheckingRememberMeClearsTheSavedLogin() {
		Ui.save(RuntimeEnvironment.getApplication(), "user_name", "home1", "user_pass", "111111", "login_save", "1");
		Login login = Robolectric.setupActivity(Login.class);
		assertEquals("home1", ((EditText) login.findViewById(R.id.login_user_edit)).getText().toString());
		assertEquals("111111", ((EditText) login.findViewById(R.id.login_pass_edit)).getText().toString());
		((CheckBox) login.findViewById(R.id.cb_loginSave)).setChecked(false);
		login.findViewById(R.id.login_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		ConfigService cs = new ConfigService(login);
		assertEquals("", cs.get("user_name"));
		assertEquals("", cs.get("user_pass"));
		// "0", not an empty string, marks remember as off.
		assertEquals("0", cs.get("login_save"));
	}
}
