/*
 * Shows the onboarding pages in a ViewPager driven by a PagerControl. When the control reports a
 * login, it starts Instagram authorization. On success it opens MainActivity and closes itself; on
 * failure it shows an error dialog and stays on the pages.
 */
package tiles.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import tiles.app.adapter.PageLoginAdapter;
import tiles.app.component.PagerControl;
import tiles.app.helper.ActionHelper;
import tiles.app.instagram.InstagramAuthApp;

/**
 * Onboarding pages, ending with connecting an Instagram account.
 */
public class LoginActivity extends Activity implements PagerControl.ActionLisener {

	private InstagramAuthApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PageLoginAdapter(this));
		PagerControl pagerControl = (PagerControl) findViewById(R.id.pagerControl);
		pagerControl.setmPager(pager);
		pagerControl.setActionLisener(this);

		// The listener is set right after construction, so it is already in place when onlogin
		// calls authorize.
		mApp = new InstagramAuthApp(this, MainActivity.CLIENT_ID, MainActivity.CLIENT_SECRET);
		mApp.setListener(new InstagramAuthApp.OAuthAuthenticationListener() {
			@Override
			public void onSuccess() {
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				// Finishing removes the login screen from the back stack, so back from
				// MainActivity does not return here.
				finish();
			}

			@Override
			public void onFail(String error) {
				ActionHelper.errorDialog(LoginActivity.this, error);
			}
		});
	}

	@Override
	public void onlogin() {
		mApp.authorize();
	}
}
