/*
 * Supplies the four onboarding pages to the ViewPager. Each page's view is an ImageView showing
 * the page's picture. Each page's title and text are exposed through getData rather than drawn
 * here.
 */
package tiles.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tiles.app.R;

/**
 * The onboarding pages: a picture each, with the title and text that PagerControl shows.
 */
public class PageLoginAdapter extends PagerAdapter {

	/**
	 * The order of this array is the page order, so the connect page comes last; getCount returns
	 * its length, 4.
	 */
	private static final LoginData[] PAGES = {
			new LoginData(R.string.login_title_welcome, R.string.login_text_welcome, android.R.drawable.sym_def_app_icon),
			new LoginData(R.string.login_title_tiles, R.string.login_text_tiles, android.R.drawable.ic_menu_gallery),
			new LoginData(R.string.login_title_unlock, R.string.login_text_unlock, android.R.drawable.ic_lock_lock),
			new LoginData(R.string.login_title_connect, R.string.login_text_connect, android.R.drawable.ic_menu_share)
	};

	private Context mContext;

	public PageLoginAdapter(Context context) {
		mContext = context;
	}

	public LoginData getData(int position) {
		// Positions must be 0 to 3, and any other value throws ArrayIndexOutOfBoundsException.
		return PAGES[position];
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(mContext);
		page.setImageResource(PAGES[position].resImage);
		// The ImageView is both added to the container and returned as the page's key.
		// isViewFromObject can then match it by identity, and destroyItem can remove it directly.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * resImage has no getter; the enclosing adapter reads the field directly.
	 */
	public static class LoginData {
		private int resTextTitle;
		private int resTextContext;
		private int resImage;

		public LoginData(int resTextTitle, int resTextContext, int resImage) {
			this.resTextTitle = resTextTitle;
			this.resTextContext = resTextContext;
			this.resImage = resImage;
		}

		public int getResTextTitle() {
			return resTextTitle;
		}

		public int getResTextContext() {
			return resTextContext;
		}
	}
}
