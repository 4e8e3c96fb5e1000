/*
 * Stand-in for Cocos2d-x's Cocos2dxActivity (the game engine's activity). The engine and its GL
 * view are absent here: onCreate tells Cocos2dxHelper the activity and shows a plain placeholder
 * view where the game's GL view would be.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Cocos2d-x, this init only records the activity.
        Cocos2dxHelper.init(this);

        FrameLayout frame = new FrameLayout(this);
        View gameView = new View(this);
        gameView.setBackgroundColor(Color.BLACK);
        frame.addView(gameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frame);
    }
}
