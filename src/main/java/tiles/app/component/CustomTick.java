/*
 * ImageView whose image can be hidden and brought back through setTicked, starting out ticked.
 */
package tiles.app.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomTick extends ImageView {
	private boolean isTicked = true;
	/**
	 * Field initialisers run after the superclass constructor, so this keeps the image set from
	 * the layout attributes for setTicked to restore.
	 */
	private Drawable drawable = getDrawable();

	public CustomTick(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void setTicked(boolean isTicked) {
		this.isTicked = isTicked;
		if (isTicked) {
			setImageDrawable(drawable);
		} else {
			setImageDrawable(null);
		}
	}

	public boolean isTicked() {
		return isTicked;
	}
}
