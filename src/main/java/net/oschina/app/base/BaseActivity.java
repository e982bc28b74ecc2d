/*
 * Subclasses answer the abstract questions; onCreate reads those answers to set up the action bar,
 * then calls initView and initData.
 */
package net.oschina.app.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity whose action bar shows getActionBarTitle() (none when the screen has a spinner
 * instead) and, when hasBackButton(), a back arrow that closes it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract String getActionBarTitle();

    protected abstract boolean hasBackButton();

    protected abstract boolean haveSpinner();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens without an action bar skip this setup but still get initView and initData.
        ActionBar Bar = getSupportActionBar();
        if (Bar != null) {
            Bar.setDisplayShowTitleEnabled(!haveSpinner());
            Bar.setTitle(getActionBarTitle());
            Bar.setDisplayHomeAsUpEnabled(hasBackButton());
        }
        // Views are built first so that initData can fill them.
        initView();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow's id; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
