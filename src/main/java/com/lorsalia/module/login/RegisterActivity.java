/*
 * Hosts two registration pages, phone first and mail second, in a swipeable pager with two tab
 * labels and an indicator line under the selected label. Result messages from registration and
 * captcha requests come back through OnReceiveMessage, which shows a toast for each and closes the
 * screen on a successful registration. Setup has to run in this order: listener registration, then
 * view and page construction, then click and page-change wiring. Page changes recolor the labels
 * and slide the line, and resize puts the line in place each time the window gains focus.
 */
package com.lorsalia.module.login;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.CMType;
import com.lorsalia.common.IMessageObserver;
import com.lorsalia.common.MapMessage;
import com.lorsalia.framework.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements IMessageObserver, View.OnClickListener,
        ViewPager.OnPageChangeListener {
    private TextView m_labelMail;
    private TextView m_labelTel;
    private View m_line;
    private ViewPager m_viewPager;
    private RegisterPageAdapter m_pageAdapter;
    private ArrayList<Fragment> m_pageList;
    private RegisterManager m_registerManager = null;
    private LoginManager m_loginManager = null;
    /**
     * Extra horizontal shift added to every line position; resize sets it to 0, and nothing else
     * assigns it.
     */
    private int offset;
    private int currentIndex = 0;
    /**
     * Distance in pixels between the two labels, used as the line's x position on the mail page;
     * the starting value is replaced by a measurement on the first page change.
     */
    private int position_one = 202;
    /**
     * Makes onPageSelected measure the label gap only once, because by the first page change the
     * labels have been laid out.
     */
    private Boolean m_remeasured = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initModule();
        initView();
        initListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs each time focus returns, so the line's left margin matches the current page and
            // the last measured gap.
            resize();
        }
    }

    private void initModule() {
        m_registerManager = RegisterManager.getInstance();
        // These four result types are the only ones OnReceiveMessage handles; other types fall
        // through to its default branch.
        addCMListener(CMType.REGISTER_REGISTER_SUCCESS);
        addCMListener(CMType.REGISTER_REGISTER_FAIL);
        addCMListener(CMType.REGISTER_GET_CAPTCHA_SUCCESS);
        addCMListener(CMType.REGISTER_GET_CAPTCHA_FAIL);
    }

    private void initView() {
        m_viewPager = (ViewPager) findViewById(R.id.view_pager);
        m_line = (ImageView) findViewById(R.id.pic_index);
        m_labelTel = (TextView) findViewById(R.id.txt_label_tel);
        m_labelMail = (TextView) findViewById(R.id.txt_label_mail);
        m_pageList = new ArrayList<Fragment>();
        RegisterFragment telPage = new RegisterFragment();
        // Index 0 must be the phone page and index 1 the mail page, because onClick,
        // changeSelection and onPageSelected all use these indices.
        telPage.setType(RegisterFragment.TYPE_TEL);
        RegisterFragment mailPage = new RegisterFragment();
        mailPage.setType(RegisterFragment.TYPE_MAIL);
        m_pageList.add(telPage);
        m_pageList.add(mailPage);
        m_pageAdapter = new RegisterPageAdapter(getSupportFragmentManager(), m_pageList);
        m_viewPager.setAdapter(m_pageAdapter);
        m_viewPager.setCurrentItem(0);
        // The page-change listener is attached later in initListener, so the starting label colors
        // are set directly instead of through onPageSelected.
        changeSelection(0);
    }

    private void initListener() {
	    m_labelTel.setOnClickListener(this);
	    m_labelMail.setOnClickListener(this);
	    m_viewPager.setOnPageChangeListener(this);

    }

    @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	        case R.id.txt_label_tel:
	            // Changing the pager's item calls onPageSelected, which handles the recoloring and
	            // the line animation.
	            m_viewPager.setCurrentItem(0);
	            break;
	        case R.id.txt_label_mail:
	            m_viewPager.setCurrentItem(1);
	            break;
	        default:
	            break;
	        }
	}

    @Override
    public void OnReceiveMessage(BaseMessage pMessage) {
        HashMap<String, Object> messageContent = null;
        // The content map stays null for messages that are not MapMessage.
        if (pMessage instanceof MapMessage)
            messageContent = ((MapMessage) pMessage).getContent();
        switch (pMessage.getType()) {
        case CMType.REGISTER_REGISTER_SUCCESS:
            showToast("注册成功");
            finish();
            break;
        case CMType.REGISTER_REGISTER_FAIL:
            if (pMessage instanceof MapMessage) {
                // Shows the server's "message" text; if that key is absent, string concatenation
                // yields the text "null".
                showToast(((MapMessage) pMessage).getContent().get("message") + "");
            } else {
                showToast("请求失败");
            }
            break;
        case CMType.REGISTER_GET_CAPTCHA_SUCCESS:
            showToast("验证码发送成功,请您查收.");
            break;
        case CMType.REGISTER_GET_CAPTCHA_FAIL:
            // String.valueOf turns a missing "message" into the text "null", so the fixed fallback
            // appears only when the server sends an empty string.
            String msg = String.valueOf(messageContent.get("message"));
            if (!msg.isEmpty()) {
                showToast(msg);
            } else {
                showToast("验证码请求失败,手机号码无效或已被注册.");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        ObjectAnimator animator = null;

        // Measure the distance between the two labels once, on first page change
        if (m_remeasured == false) {
            int[] mailLocation = new int[2];
            m_labelMail.getLocationInWindow(mailLocation);
            int[] telLocation = new int[2];
            m_labelTel.getLocationInWindow(telLocation);
            // Example: mail label at x=420 and phone label at x=120 in the window gives a gap of
            // 300.
            position_one = mailLocation[0] - telLocation[0];
            m_remeasured = true;
        }

        switch (index) {
        case 0:
            if (currentIndex == 1) {
                // Animates only when coming from the other page; with a gap of 300 and an offset
                // of 0, the line's x goes from 300 to 0.
                animator = ObjectAnimator.ofFloat(m_line, "x", (float) position_one + offset, 0.0F);
            }
            break;
        case 1:
            if (currentIndex == 0) {
                animator = ObjectAnimator.ofFloat(m_line, "x", 0.0F, (float) position_one + offset);
            }
            break;
        default:
            break;
        }
        changeSelection(index);
        // currentIndex is updated after the animation is chosen, because the choice depends on the
        // previous page.
        currentIndex = index;
        animator.setDuration(300);
        animator.start();
    }

    /**
     * The selected label turns white and the other one a pale blue; any index other than 0 or 1
     * leaves both colors as they are.
     */
    protected void changeSelection(int aimIndex) {
        switch (aimIndex) {
        case 0:
            m_labelTel.setTextColor(Color.parseColor("#ffffff"));
            m_labelMail.setTextColor(Color.parseColor("#bee9fa"));
            break;
        case 1:
            m_labelTel.setTextColor(Color.parseColor("#b3e9fa"));
            m_labelMail.setTextColor(Color.parseColor("#ffffff"));
            break;
        default:
            break;
        }
    }

    private void resize() {
        this.offset = 0;
        // Sets the left margin while onPageSelected animates the x property; both start from the
        // same base of 0 or the gap.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_line.getLayoutParams();
        int left;
        if (this.currentIndex == 0) {
            left = this.offset;
        } else {
            left = this.position_one + this.offset;
        }
        params.setMargins(left, 0, 0, 0);
        m_line.setLayoutParams(params);
    }

    /**
     * Serves pages from the list built in initView; getItem depends on that list's order, and
     * getCount reports 0 if the list is null.
     */
    class RegisterPageAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> m_pageList;

        public RegisterPageAdapter(FragmentManager pageManager, ArrayList<Fragment> pageList) {
            super(pageManager);
            m_pageList = pageList;
        }

        @Override
        public Fragment getItem(int index) {
            return m_pageList.get(index);
        }

        @Override
        public int getCount() {
            return m_pageList != null ? m_pageList.size() : 0;
        }

    }

}
