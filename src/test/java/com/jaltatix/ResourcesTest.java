package com.jaltatix;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jaltatix.util.ByteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void appNameAndServerAddressReply() {
        assertEquals("RadioTrunk", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // The address server answers an IPv4 address and a port: Api reads them with ByteUtil.
        byte[] reply = {127, 0, 0, 1, 0x75, 0x2f};
        assertEquals(29999, ByteUtil.bytes2Short(reply, 4) & 0xffff);
    }
}
