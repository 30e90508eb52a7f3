package com.hg.aporkalypse;

import android.view.KeyEvent;
import com.hg.aporkalypse.game.GameData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.ShadowSdkSandboxActivityAuthority.class)
public class DbgTest {
    @Test
    public void dbg() throws Exception {
        Host.start();
        Host.startGame(R.id.btn_start);
        System.out.println("DBG before viewMode=" + GameData.viewMode + " cam=" + GameData.camera + " state=" + HG.getState());
        Host.step(KeyEvent.KEYCODE_DPAD_RIGHT);
        System.out.println("DBG after step pig=" + Host.pig().position + " moveType=" + Host.pig().moveType + " vk4=" + com.hg.aporkalypse.util.KeyHandler.isVKeyPressed(4));
        Host.key(KeyEvent.KEYCODE_BACK, 60);
        for (int i = 0; i < 10; i++) { Host.waitFor(() -> false, 100); System.out.println("DBG viewMode=" + GameData.viewMode + " paused=" + HG.isPaused() + " NOW=" + HG.NOW); }
        Host.step(KeyEvent.KEYCODE_DPAD_RIGHT);
        System.out.println("DBG pig=" + Host.pig().position + " camx=" + GameData.camera.getCenterX());
    }
}
