/* Stand-in for the dmax "spots" progress dialog (dmax.dialog.SpotsDialog): a message under a row of dots that light up in turn. */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpotsDialog extends AlertDialog {
	private TextView mMessage;
	private CharSequence mText;

	public SpotsDialog(Context context) {
		super(context);
	}

	/** theme: the dialog's style resource. */
	public SpotsDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		mMessage = new TextView(getContext());
		mMessage.setText(mText);
		root.addView(mMessage);
		root.addView(new Spots(getContext()), new LinearLayout.LayoutParams(pad * 8, pad * 2));
		setContentView(root);
	}

	@Override
	public void setMessage(CharSequence message) {
		mText = message;
		if (mMessage != null) {
			mMessage.setText(message);
		}
	}

	/** Shows the dialog with a message. */
	public void show(String message) {
		setMessage(message);
		show();
	}

	/** Five dots; one at a time is drawn bright, moving along every 200 ms. */
	private static class Spots extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Spots(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int lit = (int) ((getDrawingTime() / 200) % 5);
			float r = Math.min(getHeight() / 2f, getWidth() / 12f);
			for (int i = 0; i < 5; ++i) {
				mPaint.setColor(i == lit ? 0xFF1E88E5 : 0xFFBBDEFB);
				canvas.drawCircle(getWidth() * (i + 0.5f) / 5f, getHeight() / 2f, r, mPaint);
			}
			postInvalidateDelayed(200);
		}
	}
}
