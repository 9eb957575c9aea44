/*
 * Does the same stack bookkeeping as BaseActivity for list screens: it pushes itself on create and
 * finishes and removes itself on back press and on destroy. A second removal is harmless because
 * Stack.remove just returns false for a missing entry.
 */
package com.app.hero.context;

import android.app.ListActivity;
import android.os.Bundle;

public class BaseListActivity extends ListActivity {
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
