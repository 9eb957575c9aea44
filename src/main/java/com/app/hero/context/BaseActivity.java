/*
 * Adds each created activity to ActivityStack and removes it on back press and on destroy, so that
 * ActivityStack's finish-all loops, as called by MyApplication.exitApp, can close it.
 */
package com.app.hero.context;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    private MyApplication application = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityStack.finishActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.application = MyApplication.getInstance();
        ActivityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.finishActivity(this);
    }

}
