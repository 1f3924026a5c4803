/*
 * Checks the Agreement plug-in under Robolectric. Its sheets load the asset page that matches the
 * locale, and the agreement dialog stores the agreed flag and answers once. Links in the dialog
 * open their own sheets, and the agreed call changes the flag only when the key is present. Each
 * test builds a fresh ActivityBase and finds dialogs through ShadowDialog.getLatestDialog, so
 * every check refers to the dialog that opened last.
 */
package com.lt.plugin.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.Recorder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    private final Agreement agreement = new Agreement();
    private final Recorder callback = new Recorder();
    private ActivityBase activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
    }

    private String shownPage() {
        // Idles the main looper first so posted work has run before the last loaded URL is read
        // from the latest dialog's web view.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.web);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void userAgreementSheetClosesOnDone() throws Exception {
        agreement.userAgreement(new JSONObject(), activity, callback);
        assertEquals("file:///android_asset/agreement.html", shownPage());
        Dialog sheet = ShadowDialog.getLatestDialog();
        int displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The sheet is 85% of the display height, truncated; a display 800 px high gives a sheet
        // of 680 px.
        assertEquals((int) (displayHeight * 0.85), sheet.getWindow().getAttributes().height);
        sheet.findViewById(R.id.done).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void userPrivacyShowsPrivacyPage() throws Exception {
        agreement.userPrivacy(new JSONObject(), activity, callback);
        assertEquals("file:///android_asset/privacy.html", shownPage());
    }

    @Test
    public void pageFollowsLocale() throws Exception {
        // Switching qualifiers changes the locale: zh-rCN is expected to pick "agreement-zh.html"
        // and zh-rTW "privacy-zh-tw.html".
        RuntimeEnvironment.setQualifiers("zh-rCN");
        agreement.userAgreement(new JSONObject(), activity, callback);
        assertEquals("file:///android_asset/agreement-zh.html", shownPage());
        RuntimeEnvironment.setQualifiers("zh-rTW");
        agreement.userPrivacy(new JSONObject(), activity, callback);
        assertEquals("file:///android_asset/privacy-zh-tw.html", shownPage());
    }

    @Test
    public void agreeStoresFlagAndAnswersZero() throws Exception {
        agreement.agreement(new JSONObject(), activity, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.content);
        // The dialog text must contain the app name from resources.
        assertTrue(content.getText().toString().contains(activity.getString(R.string.app_name)));
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PluginUtils.isAgreed(activity));
        assertEquals(0, (int) callback.codes.get(0));
    }

    @Test
    public void secondCallWhileOpenDoesNothing() throws Exception {
        agreement.agreement(new JSONObject(), activity, callback);
        Dialog first = ShadowDialog.getLatestDialog();
        Recorder second = new Recorder();
        agreement.agreement(new JSONObject(), activity, second);
        // While the first dialog is open a second call shows nothing new; after agreeing, only the
        // first callback has an answer and the second never gets one.
        assertSame(first, ShadowDialog.getLatestDialog());
        first.findViewById(R.id.agree).performClick();
        assertEquals(1, callback.codes.size());
        assertTrue(second.codes.isEmpty());
    }

    @Test
    public void linksOpenTheirSheets() throws Exception {
        // showAgreement is called with a null callback and must still open the dialog with its
        // links.
        agreement.showAgreement(activity, null);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The dialog text carries exactly two links: the first opens the agreement page and the
        // second the privacy page.
        assertEquals(2, links.length);
        links[0].onClick(content);
        assertEquals("file:///android_asset/agreement.html", shownPage());
        Dialog first = ShadowDialog.getLatestDialog();
        links[1].onClick(content);
        assertEquals("file:///android_asset/privacy.html", shownPage());
        Dialog second = ShadowDialog.getLatestDialog();
        // Each open sheet closes on its own Done.
        first.findViewById(R.id.done).performClick();
        // Closing the first sheet must leave the second one showing.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        second.findViewById(R.id.done).performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void agreedChangesFlagOnlyWithKey() throws Exception {
        // Traces the answers: true sets the flag and answers 0, {} keeps it and answers 0, false
        // clears it and answers 1, and {} then answers 1.
        agreement.agreed(new JSONObject("{\"agreed\":true}"), activity, callback);
        agreement.agreed(new JSONObject(), activity, callback);
        agreement.agreed(new JSONObject("{\"agreed\":false}"), activity, callback);
        agreement.agreed(new JSONObject(), activity, callback);
        assertEquals("[0, 0, 1, 1]", callback.codes.toString());
    }
}
