/*
 * These tests check the feedback screen for a logged-in user. Text is typed into the box, commit
 * presses the commit menu item and returns the toast that follows, and the counter below the box
 * is read as text and color. One test expects a successful send to clear the box and reset the
 * counter to 500. The other expects empty and over-long text to be refused with the text kept.
 */
package com.lorsalia.module.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalia.AppHost;
import com.lorsalia.AppTestRunner;
import com.lorsalia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FeedbackTest {

    private Activity screen;
    private EditText content;

    @Before
    public void start() throws Exception {
        AppHost.start(RuntimeEnvironment.getApplication());
        AppHost.logIn("demo@cardapp.example", "demo2024");
        screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        content = (EditText) screen.findViewById(R.id.edittext_disclose_content);
    }

    private String commit() throws Exception {
        // The reset keeps an earlier toast from being taken as this commit's answer.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_commit);
        // This waits up to about 5 s. It returns null if no toast appears.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) AppHost.run(100);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackIsSentAndTheBoxCleared() throws Exception {
        content.setText("希望增加账单提醒");
        assertEquals("反馈成功", commit());
        assertEquals("", content.getText().toString());
        assertEquals("还可输入500个字", ((TextView) screen.findViewById(R.id.textview_disclose_num)).getText().toString());
    }

    @Test
    public void emptyFeedbackAndTextOverTheLimitAreRefused() throws Exception {
        assertEquals("请输入反馈内容", commit());
        TextView counter = (TextView) screen.findViewById(R.id.textview_disclose_num);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 500; i++) text.append('字');
        content.setText(text);
        // Exactly 500 characters leaves 0.
        assertEquals("还可输入0个字", counter.getText().toString());
        // append changes text in place, so the later comparison uses this 512-character string.
        // The suffix is 12 characters.
        content.setText(text.append("超出十二个字的反馈内容！"));
        assertEquals("已超出12个字", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
        assertEquals("字数超出限制", commit()); // not sent: the box keeps the text
        // This waits so that a late answer, if any came, would have a chance to clear the box.
        AppHost.run(1000);
        assertEquals(text.toString(), content.getText().toString());
    }
}
