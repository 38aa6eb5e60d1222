/*
 * Builds the menu item's action view from a layout and forwards taps on its launch text to
 * whatever listener setLauncher stored. The listener is read at tap time, so it may be set before
 * or after the view exists, and taps do nothing while it is null.
 */
package tiles.app.component;

import android.content.Context;
import android.util.Log;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import tiles.app.R;

public class LaunchActionProvider extends ActionProvider {
	private View.OnClickListener launcher;

	private Context mContext;
	public LaunchActionProvider(Context context) {
		super(context);
		mContext=context;
	}

	@Override
	public View onCreateActionView(){
		return getView();
	}
	private View getView(){
	
		// Each call inflates a fresh view, so both onCreateActionView overloads return separate
		// views sharing one listener.
		View action = LayoutInflater.from(mContext).inflate(R.layout.layout_action_provider, null);
		TextView texLaunch = (TextView) action.findViewById(R.id.launch);
		
		texLaunch.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				if(launcher != null){
					launcher.onClick(v);
				}
			}
		});
		return action;
	}
	@Override
	public View onCreateActionView(MenuItem forItem) {
		View view = getView();
		// Binds the given item to this provider before handing back its view.
		forItem.setActionProvider(this);
		return view;
	}
	@Override
	public boolean onPerformDefaultAction() {
		Log.d("Launch", "perform");
		return super.onPerformDefaultAction();
	}
	
	public void setLauncher(View.OnClickListener launcher){
		this.launcher=launcher;
	}
}
