package com.fenvafen.socailanalyzer.subscription;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fenvafen.admires.R;
import com.fenvafen.socailanalyzer.fragment.FragmentTab1;

/**
 * The analyzer screen: hosts the FragmentTab1 dashboard and owns the billing connection that
 * SubsDialog's subscribe buttons use. Extra "shouldRefresh" (boolean) makes the dashboard start a
 * new analysis run at once.
 */
public class SubsActivity extends IabActivity {

    private View contentView;
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeAnalyzer);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subs);

        contentView = findViewById(R.id.subsRoot);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("shouldRefresh", getIntent().getBooleanExtra("shouldRefresh", false));
            FragmentTab1 fragment = new FragmentTab1();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .add(R.id.subsRoot, fragment)
                    .commit();
        }

        // This screen has no separate subscription or splash views to hand over.
        setupIabHelper(true, false, null, null);
    }

    /**
     * The root view of the screen; SubsDialog blurs it into its backdrop.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Set by the dashboard while an analysis run is going on; back is held until it ends.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void onSubscribeButtonClicked(String sku) {
        launchSubscriptionPurchaseFlow(this, sku);
    }

    @Override
    public void onBackPressed() {
        if (isLoading) {
            Toast.makeText(this, getResources().getString(R.string.waitUntilLoadingFinish), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }
}
