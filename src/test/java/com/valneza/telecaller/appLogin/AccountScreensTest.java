package com.valneza.telecaller.appLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.others.LoginActivity;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen's links: creating an account and resetting a forgotten password, both ending on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signUpLeadsThroughSignInBackToLogin() {
        Activity signup = tap(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.txtSignup, SignupActivity.class);
        assertEquals("I agree to the privacy policy and the terms of use.",
                ((TextView) signup.findViewById(R.id.terms_and_condition)).getText().toString());
        // getNextStartedActivity consumes each start, so the same sign-up screen can be tapped
        // again below.
        tap(signup, R.id.signIn, LoginActivity.class);
        Activity signin = tap(signup, R.id.createAccountBtn, SigninActivity.class);
        tap(signin, R.id.signInButton, LoginActivity.class);
        // The sign-in screen must finish once it has opened login.
        assertTrue(signin.isFinishing());
    }

    @Test
    public void forgotPasswordLeadsThroughOtpAndNewPasswordToLogin() {
        Activity forgot = tap(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.txtForgotPassword, ForgotPasswordActivity.class);
        // The back link is checked first. The forgot screen stays usable for the OTP tap.
        tap(forgot, R.id.backToLogin, LoginActivity.class);
        Activity otp = tap(forgot, R.id.getOtpButton, OtpVerificationActivity.class);
        Activity create = tap(otp, R.id.verifyButton, CreatePasswordActivity.class);
        tap(create, R.id.confirmAndSaveButton, LoginActivity.class);
    }

    /** Taps the view and opens the screen it starts, which must be of the given class. */
    private static Activity tap(Activity from, int view, Class<? extends Activity> expected) {
        from.findViewById(view).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
