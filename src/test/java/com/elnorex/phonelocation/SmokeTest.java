package com.elnorex.phonelocation;

import static org.junit.Assert.*;

import android.widget.TextView;
import com.elnorex.phonelocation.activity.WelcomeActivity;
import com.wsw.shoujidingwei.R;
import org.junit.Test;

public class SmokeTest extends TestBase {
    @Test
    public void welcome() {
        WelcomeActivity a = start(WelcomeActivity.class);
        assertEquals("手机定位", ((TextView) a.findViewById(R.id.tvName)).getText().toString());
        assertEquals("V1.0.0", ((TextView) a.findViewById(R.id.tvVersionName)).getText().toString());
        user("13800000001", "abc123", true);
        MainActivity m = start(MainActivity.class);
        waitFor(() -> "开放位置".equals(((TextView) m.findViewById(R.id.tvTrackSwitchDescribe)).getText().toString()));
    }
}
