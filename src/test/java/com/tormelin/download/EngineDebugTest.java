package com.tormelin.download;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.tormelin.host.TestServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import lib.net.http.download.DownloadCallbacks;
import lib.net.http.download.DownloadEngine;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EngineDebugTest {
    @Test
    public void dbg() throws Exception {
        TestServer.start();
        DownloadCallbacks cb = new DownloadCallbacks();
        cb.setErrorListener((id, t, e) -> { System.out.println("DBG error " + t); e.printStackTrace(System.out); });
        cb.setHttpStatusListener((id, c, m) -> System.out.println("DBG status " + c));
        cb.setCompleteListener((id, s) -> System.out.println("DBG complete " + s));
        cb.setConnectListener((id, s) -> System.out.println("DBG connect " + s));
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "x.png.temp");
        DownloadEngine.getInstance().download(ApiServer.BASE + "cover/7.png", f.getPath(), false, new java.util.HashMap<>(), cb, RuntimeEnvironment.getApplication());
        for (int i = 0; i < 60; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
    }
}
