/*
 * Drives StressTesting.main as a user would, by piping typed commands into a replaced System.in
 * and capturing System.out. It first starts the stub PushServer at the "test" config address and
 * builds the expected table of seed messages. The test then asks for "find" repeatedly after the
 * sync until the per-message reply counts appear. The original streams are restored in a finally
 * block.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.test;

import static org.junit.Assert.assertTrue;

import com.lorsanex.xhmobile.xhpush.common.util.ConfigUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import stubserver.PushServer;

public class StressTestingTest {

    @Test
    public void typedCommandsReportClientsAndReceivedMessages() throws Exception {
        PushServer.start(ConfigUtil.getString("server.host", "test"), ConfigUtil.getInteger("server.port", "test"));
        StringBuilder expected = new StringBuilder();
        // Only untargeted messages of "YOUR_PUSH_APP_KEY" count; each is inserted at the front, so
        // the expected table lists messages() in reverse order, each with count 2 (one per
        // client).
        for (PushServer.Message m : PushServer.messages()) {
            if (m.appKey.equals("YOUR_PUSH_APP_KEY") && m.tags.isEmpty()) expected.insert(0, m.msgId + "\t2\n");
        }
        assertTrue("seed messages", expected.length() > 0);

        PipedOutputStream typed = new PipedOutputStream();
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The piped stream blocks main's reads until the test writes, and the auto-flushing print
        // stream makes output visible to toString at once.
        System.setIn(new PipedInputStream(typed));
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            // A daemon thread keeps a main that never returns from blocking JVM exit.
            Thread main = new Thread(() -> StressTesting.main(new String[0]));
            main.setDaemon(true);
            main.start();
            typed.write("count\nstatus\nget\n".getBytes("UTF-8"));
            typed.flush();
            String text = "";
            // after the sync, ask "find" again (once its answer is out) until the replies are counted
            for (int i = 0, asked = 0; i < 60; i++) {
                Thread.sleep(500);
                text = out.toString("UTF-8");
                if (text.replace("\r", "").contains("MsgId\tCount\n" + expected)) break;
                // Splitting with limit -1 counts every "消息列表" header even at the end, so a new
                // "find" is sent only once each earlier one has been answered; 60 rounds of 500 ms
                // give about 30 seconds.
                if (text.contains("同步消息完毕") && text.split("消息列表", -1).length - 1 == asked) {
                    typed.write("find\n".getBytes("UTF-8"));
                    typed.flush();
                    asked++;
                }
            }
            assertTrue(text, text.contains("当前客户端数量：2"));
            assertTrue(text, text.contains("在线数量：2，掉线数量：0"));
            assertTrue(text, text.replace("\r", "").contains("MsgId\tCount\n" + expected));
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
    }
}
